/*
 * Checks a phone-number lookup reply and reports the verdict to an ICheckPhoneNumberListener. Its
 * reply type is CCertificationResponse, and the callback reads the listener field set in the
 * constructor. getCheckPhoneNumberResponseCallback returns the single callback instance for
 * enqueuing. Each reply produces one listener call, and it is a success only when the body exists
 * and its response code is 1.
 */
package com.fenlelio.core.Service.Handler.Login;

import com.fenlelio.core.Connect.Certification.ICheckPhoneNumberListener;
import com.fenlelio.core.Service.Response.Certification.CCertificationResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CCheckPhoneNumberHandler {

    ICheckPhoneNumberListener m_pListener;

    Callback<CCertificationResponse> m_pCheckPhoneNumberResponseCallback;


    public CCheckPhoneNumberHandler(ICheckPhoneNumberListener listener) {

        m_pListener = listener;

        m_pCheckPhoneNumberResponseCallback = new Callback<CCertificationResponse>() {

            @Override
            public void onResponse(Call<CCertificationResponse> call, Response<CCertificationResponse> response) {

                // A non-2xx status or an empty reply leaves body() null and goes to failure. That
                // is the same path as an unexpected code: code 2, for example, calls
                // onCheckPhoneNumberFailure.
                if(response.body() != null) {

                    if(response.body().getResponseCode() == 1) {

                        m_pListener.onCheckPhoneNumberSuccess();

                    }else{

                        m_pListener.onCheckPhoneNumberFailure();
                    }

                }else{

                    m_pListener.onCheckPhoneNumberFailure();
                }

            }

            @Override
            public void onFailure(Call<CCertificationResponse> call, Throwable t) {

                m_pListener.onCheckPhoneNumberFailure();
            }
        };
    }

    public Callback getCheckPhoneNumberResponseCallback() {

        return m_pCheckPhoneNumberResponseCallback;
    }
}
