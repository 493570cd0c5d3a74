/*
 * Reports the outcome of the startup request to an IStartConnectListener through one Retrofit
 * callback. The constructor builds that callback and getStartResponseCallback returns it. A reply
 * goes to handleUserConnectedOnStartup and a failed call goes to onStartupError.
 */
package com.fenlelio.core.Service.Handler.Start;

import com.daywalker.toolbox.Ulit.Result.CResultLog;
import com.fenlelio.core.Connect.Start.IStartConnectListener;
import com.fenlelio.core.Service.Response.Start.CStartResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CStartHandler
{
    IStartConnectListener m_pListener;

    Callback<CStartResponse> m_pStartResponseCallback;

    public CStartHandler(IStartConnectListener listener)
    {
        setListener(listener);

        m_pStartResponseCallback = new Callback<CStartResponse>()
        {
            @Override
            public void onResponse(Call<CStartResponse> call, Response<CStartResponse> response)
            {
                CResultLog.Log("RESPONSE : " + response);

                // A null response calls neither listener method.
                if (response != null)
                {
                    try
                    {
                        // The body is passed on even when it is null. The waiting path runs only
                        // if this listener call throws NullPointerException, so a listener that
                        // accepts a null body is treated as connected.
                        getListener().handleUserConnectedOnStartup(response.body());
                    }
                    catch (NullPointerException e)
                    {
                        // no usable body means the user is still waiting
                        getListener().handleUserWaitingOnStartup();
                    }
                }
            }

            @Override
            public void onFailure(Call<CStartResponse> call, Throwable t)
            {
                getListener().onStartupError();
            }
        };
    }

    public Callback<CStartResponse> getStartResponseCallback()
    {
        return m_pStartResponseCallback;
    }

    public IStartConnectListener getListener()
    {
        return m_pListener;
    }

    /**
     * Public; the callback reads the listener when the reply arrives, so a listener set later
     * receives the result.
     */
    public void setListener(IStartConnectListener listener)
    {
        this.m_pListener = listener;
    }
}
