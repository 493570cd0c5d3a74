/*
 * Turns the server's reply to a points purchase request into one call on an IShopPointsListener.
 * The constructor stores the listener and builds a single Retrofit callback, which the caller gets
 * from getShopPointsResponseCallback and passes to the request. onResponse reads the response code
 * from the body and picks the listener method. A transport failure or a missing body goes to
 * handleShopPointsError.
 */
package com.fenlelio.core.Service.Handler.Shop;

import com.daywalker.toolbox.Ulit.Result.CResultLog;
import com.fenlelio.core.Service.Response.Shop.CShopPointsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CShopPointsHandler
{
    /**
     * These are response codes the server puts in the body. 2 has no constant here, so a reply
     * with code 2, like any code not listed, calls no listener method.
     */
    private static final int OK = 0;
    private static final int UNAUTHORISED = 1;

    private static final int INVALID_ORDER = 3;
    private static final int PURCHASE_VERIFY_FAILED = 4;

    Callback<CShopPointsResponse> m_pShopPointsResponseCallback;
    IShopPointsListener m_pListener;

    public CShopPointsHandler(IShopPointsListener listener)
    {
        setListener(listener);

        m_pShopPointsResponseCallback = new Callback<CShopPointsResponse>()
        {
            @Override
            public void onResponse(Call<CShopPointsResponse> call, Response<CShopPointsResponse> response)
            {
                // An error status or an empty reply has no body and counts as a failed call.
                if (response.body() == null)
                {
                    getListener().handleShopPointsError();
                    return;
                }
                CResultLog.Log("CShopPointsHandler onResponse : " + response.body().getResponseCode());

                int errorCode = response.body().getResponseCode();
                switch(errorCode)
                {
                    case OK:
                        getListener().handleShopPointsSuccessResponse(response.body());
                        break;
                    case UNAUTHORISED:
                        getListener().handleShopPointsUnAuthorizedResponse();
                        break;
                    case INVALID_ORDER:
                        getListener().handleShopPointsInvalidOrderResponse();
                        break;
                    case PURCHASE_VERIFY_FAILED:
                        // This is the only failure case that passes data from the reply: the
                        // purchase token from the same body.
                        getListener().handleShopPointsFailed(response.body().getPurchaseToken());
                        break;
                }

            }

            @Override
            public void onFailure(Call<CShopPointsResponse> call, Throwable t)
            {
                CResultLog.Log("CShopPointsHandler onFailure");

                getListener().handleShopPointsError();
            }
        };
    }

    public Callback<CShopPointsResponse> getShopPointsResponseCallback()
    {
        return m_pShopPointsResponseCallback;
    }

    public IShopPointsListener getListener()
    {
        return m_pListener;
    }

    /**
     * Private and called only by the constructor, so the listener is fixed for the handler's life.
     * The callback reads it through getListener on every reply.
     */
    private void setListener(IShopPointsListener listener)
    {
        this.m_pListener = listener;
    }
}
