/*
 * Interprets the server's answer to a user registration and forwards it to an ILoginUserDelegate.
 * The constructor stores the delegate, then builds one callback that
 * getRegisterUserResponseCallback returns for enqueuing, and the callback looks the delegate up
 * each time it fires. The response code inside the body picks the path. RESULT_OK delivers the
 * whole CRegisterUserResponse to onSuccessLogin, and BANNED calls onLoginRestricted.
 */
package com.fenlelio.core.Service.Handler.Login;

import com.fenlelio.core.Connect.Login.ILoginUserDelegate;
import com.fenlelio.core.Service.Response.Login.CRegisterUserResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CRegisterHandler {

    ILoginUserDelegate m_pLoginUserDelegate;

    Callback<CRegisterUserResponse> m_pRegisterUserResponseCallback;

    /**
     * These codes use 0 for success and 1 for a ban, unlike the certification replies, where 1
     * means success.
     */
    private static final int RESULT_OK = 0;
    private static final int BANNED = 1;

    public CRegisterHandler(ILoginUserDelegate delegate) {

        setDelegate(delegate);

        m_pRegisterUserResponseCallback = new Callback<CRegisterUserResponse>() {

            @Override
            public void onResponse(Call<CRegisterUserResponse> call, Response<CRegisterUserResponse> response) {

                // An error status or an empty reply has no body and counts as a failed call.
                if (response.body() == null) {
                    getDelegate().onLoginError();
                    return;
                }

                switch (response.body().getResponseCode()) {

                    case RESULT_OK :
                        getDelegate().onSuccessLogin(response.body());
                        break;

                    case BANNED :
                        getDelegate().onLoginRestricted();
                        break;

                    // Codes other than 0 and 1 reach no delegate method, so the caller hears
                    // nothing for them; a code of 2, for example, ends here.
                    default:
                        break;
                }
            }

            // Network or parse errors reach onLoginError too; a reply carrying a response code
            // never does.
            @Override
            public void onFailure(Call<CRegisterUserResponse> call, Throwable t) {
                getDelegate().onLoginError();
            }
        };
    }

    public Callback<CRegisterUserResponse> getRegisterUserResponseCallback() {

        return m_pRegisterUserResponseCallback;
    }

    private ILoginUserDelegate getDelegate() {
        return m_pLoginUserDelegate;
    }

    private void setDelegate(ILoginUserDelegate delegate) {
        m_pLoginUserDelegate = delegate;
    }
}
