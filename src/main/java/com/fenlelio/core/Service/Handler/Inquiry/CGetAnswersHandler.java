/*
 * Adapts the Retrofit reply for an inquiry's answers into calls on an IGetAnswersListener. The
 * constructor stores the listener and creates a single callback, which getAnswersResponseCallback
 * returns for the caller to enqueue. Each reply ends in exactly one listener call. That call is
 * getAnswersSuccess with the parsed CAnswersResponse when a body exists, and otherwise
 * getAnswersFailure, which transport and parse errors also reach.
 */
package com.fenlelio.core.Service.Handler.Inquiry;

import com.fenlelio.core.Connect.Inquiry.IGetAnswersListener;
import com.fenlelio.core.Service.Response.Inquiry.CAnswersResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CGetAnswersHandler{

    IGetAnswersListener m_pListener;

    Callback<CAnswersResponse> m_pAnswersResponseCallback;


    public CGetAnswersHandler(IGetAnswersListener listener) {

        setListener(listener);

        m_pAnswersResponseCallback = new Callback<CAnswersResponse>() {
            // Any HTTP reply lands here. body() is null for non-2xx statuses or empty replies,
            // which are reported as a failure.
            @Override
            public void onResponse(Call<CAnswersResponse> call, Response<CAnswersResponse> response) {

                if (response.body() != null) {
                    getListener().getAnswersSuccess(response.body());
                } else {
                    getListener().getAnswersFailure();
                }
            }

            @Override
            public void onFailure(Call<CAnswersResponse> call, Throwable t) {

                getListener().getAnswersFailure();
            }
        };
    }

    public Callback<CAnswersResponse> getAnswersResponseCallback() {

        return m_pAnswersResponseCallback;
    }

    public IGetAnswersListener getListener() {
        return m_pListener;
    }

    /**
     * The callback reads the listener when it fires, so swapping it here redirects replies to
     * requests already in flight.
     */
    public void setListener(IGetAnswersListener listener) {
        m_pListener = listener;
    }

}
