/*
 * Turns the reply to a chat disconnect request into a call on an IChatConnectListener, like the
 * connect handler but signalling onDisconnectSuccess. The constructor stores the listener and
 * builds one raw Retrofit callback, which getDisconnectResponseHandler returns for enqueuing. Only
 * a 2xx status reaches the listener; non-2xx replies are dropped silently and transport failures
 * are printed.
 */
package com.fenlelio.core.Service.Handler.Chat;

import com.fenlelio.core.Connect.Chat.IChatConnectListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CDisconnectHandler {

    IChatConnectListener m_pListener;

    Callback m_pDisconnectResponseHandler;


    public CDisconnectHandler(IChatConnectListener listener) {

        setListener(listener);

        m_pDisconnectResponseHandler = new Callback() {

            @Override
            public void onResponse(Call call, Response response) {

                if (response.isSuccessful()) {
                    getListener().onDisconnectSuccess();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {

                t.printStackTrace();
            }
        };
    }

    public Callback getDisconnectResponseHandler() {

        return m_pDisconnectResponseHandler;
    }

    private IChatConnectListener getListener() {
        return m_pListener;
    }

    private void setListener(IChatConnectListener listener) {
        m_pListener = listener;
    }
}
