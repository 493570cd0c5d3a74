/*
 * Turns the reply to a chat connect request into a call on an IChatConnectListener. The
 * constructor stores the listener and builds one Retrofit callback. getConnectResponseCallback
 * hands out that same callback object every time, so the caller can enqueue the request with it. A
 * 2xx reply triggers onSuccess, while transport failures are only printed.
 */
package com.fenlelio.core.Service.Handler.Chat;

import com.fenlelio.core.Connect.Chat.IChatConnectListener;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CConnectHandler {

    IChatConnectListener m_pListener;

    /**
     * Declared raw, and built once in the constructor as a Callback of ResponseBody.
     */
    Callback m_pConnectResponseCallback;


    public CConnectHandler(IChatConnectListener listener) {

        setListener(listener);

        m_pConnectResponseCallback = new Callback<ResponseBody>() {

            // Retrofit calls this for any HTTP reply, whatever its status; the listener hears
            // success only for a 2xx status, without the body being read.
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    getListener().onSuccess();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                t.printStackTrace();
            }
        };
    }

    public Callback getConnectResponseCallback() {

        return m_pConnectResponseCallback;
    }

    private IChatConnectListener getListener() {
        return m_pListener;
    }

    private void setListener(IChatConnectListener listener) {
        m_pListener = listener;
    }
}
