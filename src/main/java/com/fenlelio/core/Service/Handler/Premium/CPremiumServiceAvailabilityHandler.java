/*
 * Passes the result of a premium-service availability request to an
 * IPremiumServiceAvailabilityListener. The constructor calls setListener and builds one callback,
 * which getServiceAvailabilityResponseCallback returns. setListener stays public, and the callback
 * reads the listener when it fires, so a new listener also gets replies that are still pending.
 */
package com.fenlelio.core.Service.Handler.Premium;

import com.fenlelio.core.Service.Response.Premium.CServiceAvailabilityResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CPremiumServiceAvailabilityHandler {

    IPremiumServiceAvailabilityListener m_pPremiumServiceAvailabilityListener;

    Callback<CServiceAvailabilityResponse> m_pServiceAvailabilityResponseCallback;

    public CPremiumServiceAvailabilityHandler(IPremiumServiceAvailabilityListener listener) {

        setListener(listener);

        m_pServiceAvailabilityResponseCallback = new Callback<CServiceAvailabilityResponse>() {

            @Override
            public void onResponse(Call<CServiceAvailabilityResponse> call, Response<CServiceAvailabilityResponse> response) {

                // The body is passed on unchecked for any HTTP reply, so handleAvailability
                // receives null on a non-2xx status or an empty body.
                getListener().handleAvailability(response.body());
            }

            @Override
            public void onFailure(Call<CServiceAvailabilityResponse> call, Throwable t) {

                getListener().handleAvailabilityError();
            }
        };
    }

    public Callback<CServiceAvailabilityResponse> getServiceAvailabilityResponseCallback() {

        return m_pServiceAvailabilityResponseCallback;
    }

    private IPremiumServiceAvailabilityListener getListener() {
        return m_pPremiumServiceAvailabilityListener;
    }

    public void setListener(IPremiumServiceAvailabilityListener listener) {
        m_pPremiumServiceAvailabilityListener = listener;
    }
}
