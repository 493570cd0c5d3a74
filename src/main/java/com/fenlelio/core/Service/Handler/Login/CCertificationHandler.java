/*
 * Decides whether a certification request succeeded and tells an ICertificationListener. The
 * constructor fixes the listener in a field that the callback reads directly, and
 * getCertificationResponseHandler returns that one callback for enqueuing. Success needs a parsed
 * body whose response code is 1. A missing body, any other code or a transport failure all call
 * onFailure.
 */
package com.fenlelio.core.Service.Handler.Login;

import com.fenlelio.core.Connect.Certification.ICertificationListener;
import com.fenlelio.core.Service.Response.Certification.CCertificationResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CCertificationHandler {

    ICertificationListener m_pListener;

    Callback<CCertificationResponse> m_pCertificationResponseHandler;


    public CCertificationHandler(ICertificationListener listener) {

        m_pListener = listener;

        m_pCertificationResponseHandler = new Callback<CCertificationResponse>() {
            @Override
            public void onResponse(Call<CCertificationResponse> call, Response<CCertificationResponse> response) {

                if(response.body() != null) {

                    // Here 1 marks success, so a body with code 0 still counts as a failure.
                    if(response.body().getResponseCode() == 1) {

                        m_pListener.onSuccess();

                    }else{

                        m_pListener.onFailure();
                    }

                }else{

                    m_pListener.onFailure();
                }
            }

            @Override
            public void onFailure(Call<CCertificationResponse> call, Throwable t) {

                m_pListener.onFailure();
            }
        };
    }

    public Callback getCertificationResponseHandler() {

        return m_pCertificationResponseHandler;
    }
}
