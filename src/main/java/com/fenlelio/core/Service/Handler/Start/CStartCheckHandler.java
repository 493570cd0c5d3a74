/*
 * Watches the reply to a start check and calls handleInconsistentWaitingState on the listener only
 * when the body's start-check value is "BAD". The callback is built once in the constructor and
 * handed out by getStartCheckResponseCallback. Every other outcome causes no listener call,
 * including a missing body or a failed call.
 */
package com.fenlelio.core.Service.Handler.Start;

import com.fenlelio.core.Connect.Start.IStartCheckConnectListener;
import com.fenlelio.core.Service.Response.Start.CStartCheckResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CStartCheckHandler
{
    IStartCheckConnectListener m_pListener;

    Callback<CStartCheckResponse> m_pStartCheckResponseCallback;
    public CStartCheckHandler(IStartCheckConnectListener listener)
    {
        setListener(listener);

        m_pStartCheckResponseCallback = new Callback<CStartCheckResponse>()
        {
            @Override
            public void onResponse(Call<CStartCheckResponse> call, Response<CStartCheckResponse> response)
            {
                if (response != null && response.body() != null)
                {
                    // Exact, case-sensitive match, so "bad", no value or any other string does
                    // nothing.
                    if ("BAD".equals(response.body().getStartCheckResponse()))
                    {
                        getListener().handleInconsistentWaitingState();
                    }
                }
            }

            @Override
            public void onFailure(Call<CStartCheckResponse> call, Throwable t)
            {
            }
        };
    }

    public Callback<CStartCheckResponse> getStartCheckResponseCallback()
    {
        return m_pStartCheckResponseCallback;
    }

    public IStartCheckConnectListener getListener()
    {
        return m_pListener;
    }

    /**
     * Public, so the listener can be swapped after construction. The callback looks it up through
     * getListener when the reply arrives, so the newest listener gets the result.
     */
    public void setListener(IStartCheckConnectListener listener)
    {
        this.m_pListener = listener;
    }
}
