/*
 * Delivers the premium-service configuration reply to an IPremiumServiceConfigListener. The
 * constructor sets the listener first and then builds one callback, which
 * getServiceConfigResponseCallback returns for enqueuing. Any HTTP reply goes to
 * receivePremiumServiceConfig, while only transport or conversion errors reach
 * receivePremiumServiceConfigFailure.
 */
package com.fenlelio.core.Service.Handler.Premium;

import com.fenlelio.core.Service.Response.Premium.CServiceConfigResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CPremiumServiceConfigHandler {

    IPremiumServiceConfigListener m_pPremiumServiceConfigListener;

    Callback<CServiceConfigResponse> m_pServiceConfigResponseCallback;

    public CPremiumServiceConfigHandler(IPremiumServiceConfigListener listener){

        setListener(listener);

        m_pServiceConfigResponseCallback = new Callback<CServiceConfigResponse>() {
            @Override
            public void onResponse(Call<CServiceConfigResponse> call, Response<CServiceConfigResponse> response) {

                // There is no status check: an error status or an empty reply makes body() null,
                // and receivePremiumServiceConfig gets that null.
                getListener().receivePremiumServiceConfig(response.body());
            }

            @Override
            public void onFailure(Call<CServiceConfigResponse> call, Throwable t) {

                getListener().receivePremiumServiceConfigFailure();
            }
        };
    }

    public Callback<CServiceConfigResponse> getServiceConfigResponseCallback() {

        return m_pServiceConfigResponseCallback;
    }

    private IPremiumServiceConfigListener getListener() {
        return m_pPremiumServiceConfigListener;
    }

    public void setListener(IPremiumServiceConfigListener listener) {
        m_pPremiumServiceConfigListener = listener;
    }
}
