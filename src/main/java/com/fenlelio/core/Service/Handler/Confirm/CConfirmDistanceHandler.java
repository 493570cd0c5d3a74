/*
 * Holds the Retrofit callback for a distance-confirmation request and routes its outcome to an
 * IConfirmDistanceListener. The constructor stores the listener before building the callback, and
 * getConfirmDistanceResponseCallback returns that one instance for the caller to enqueue. The
 * callback reads the listener through getListener each time it fires, so the listener must be set
 * by then.
 */
package com.fenlelio.core.Service.Handler.Confirm;

import com.fenlelio.core.Service.Response.Shop.CConfirmDistanceResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CConfirmDistanceHandler {

    IConfirmDistanceListener m_pConfirmDistanceListener;

    /**
     * Typed to CConfirmDistanceResponse, so Retrofit's converter must build that class from the
     * reply body.
     */
    Callback<CConfirmDistanceResponse> m_pConfirmDistanceResponseCallback;


    public CConfirmDistanceHandler(IConfirmDistanceListener listener) {

        setListener(listener);

        m_pConfirmDistanceResponseCallback = new Callback<CConfirmDistanceResponse>() {
            @Override
            public void onResponse(Call<CConfirmDistanceResponse> call, Response<CConfirmDistanceResponse> response) {


            }

            // Transport or conversion errors are logged and reported as confirmDistanceFailure.
            @Override
            public void onFailure(Call<CConfirmDistanceResponse> call, Throwable t) {

                t.printStackTrace();
                getListener().confirmDistanceFailure();
            }
        };

    }

    public Callback<CConfirmDistanceResponse> getConfirmDistanceResponseCallback() {

        return m_pConfirmDistanceResponseCallback;
    }

    private IConfirmDistanceListener getListener() {
        return m_pConfirmDistanceListener;
    }

    private void setListener(IConfirmDistanceListener listener) {
        m_pConfirmDistanceListener = listener;
    }
}
