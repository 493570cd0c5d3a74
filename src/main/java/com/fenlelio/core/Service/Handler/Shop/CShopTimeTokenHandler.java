/*
 * Maps the server's reply to a time-token purchase onto one IShopTimeTokenListener method. The
 * constructor stores the listener and creates one Retrofit callback, which
 * getShopTimeTokenResponseCallback returns for the caller to pass to its request. onResponse
 * switches on the body's response code, and a missing body goes to shopTimeTokenError.
 */
package com.fenlelio.core.Service.Handler.Shop;

import com.fenlelio.core.Service.Response.Shop.CShopTimeTokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CShopTimeTokenHandler
{
    /**
     * The codes are read from the response body, not the HTTP status. Any value other than 0, 1 or
     * 2 falls through the switch without a listener call.
     */
    private static final int OK = 0;
    private static final int UNAUTHORIZED = 1;
    private static final int INSUFFICIENT_POINTS = 2;

    Callback<CShopTimeTokenResponse> m_pShopTimeTokenResponseCallback;
    IShopTimeTokenListener m_pListener;

    public CShopTimeTokenHandler(IShopTimeTokenListener listener)
    {
        setListener(listener);

        m_pShopTimeTokenResponseCallback = new Callback<CShopTimeTokenResponse>()
        {
            @Override
            public void onResponse(Call<CShopTimeTokenResponse> call, Response<CShopTimeTokenResponse> response)
            {
                // An error status or an empty reply has no body and counts as a failed call.
                if (response.body() == null)
                {
                    getListener().shopTimeTokenError();
                    return;
                }
                int errorCode = response.body().getResponseCode();
                switch(errorCode)
                {
                    case OK:
                        // Only the success path passes the parsed body on; the other outcomes
                        // carry no data.
                        getListener().shopTimeTokenSuccess(response.body());
                        break;
                    case UNAUTHORIZED:
                        getListener().shopTimeTokenUnAuthorized();
                        break;
                    case INSUFFICIENT_POINTS:
                        getListener().shopTimeTokenInsufficientPoints();
                        break;
                }
            }

            // A call with no response is reported as shopTimeTokenError, as is one with no body.
            @Override
            public void onFailure(Call<CShopTimeTokenResponse> call, Throwable t)
            {
                getListener().shopTimeTokenError();
            }
        };
    }

    public Callback<CShopTimeTokenResponse> getShopTimeTokenResponseCallback()
    {
        return m_pShopTimeTokenResponseCallback;
    }

    public IShopTimeTokenListener getListener()
    {
        return m_pListener;
    }

    /**
     * Private, so only the constructor sets the listener.
     */
    private void setListener(IShopTimeTokenListener listener)
    {
        this.m_pListener = listener;
    }
}
