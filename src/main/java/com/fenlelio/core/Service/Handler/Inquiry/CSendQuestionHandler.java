/*
 * Maps the reply to a posted question onto an IPostQuestionListener. The constructor stores the
 * listener and builds one raw Retrofit callback, which getSendQuestionResponseHandler returns. A
 * 2xx status calls postQuestionSuccess. A non-2xx status or a transport failure calls
 * postQuestionError, which is skipped when the listener is null.
 */
package com.fenlelio.core.Service.Handler.Inquiry;

import com.fenlelio.core.Connect.Inquiry.IPostQuestionListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CSendQuestionHandler {

    IPostQuestionListener m_pListener;

    Callback m_pSendQuestionResponseHandler;


    public CSendQuestionHandler(IPostQuestionListener listener) {

        setListener(listener);

        m_pSendQuestionResponseHandler = new Callback() {

            @Override
            public void onResponse(Call call, Response response) {

                if (response.isSuccessful()) {
                    getListener().postQuestionSuccess();
                } else if (getListener() != null) {
                    getListener().postQuestionError();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {

                if(getListener() != null) getListener().postQuestionError();
            }
        };
    }

    public Callback getSendQuestionResponseHandler() {

        return m_pSendQuestionResponseHandler;
    }

    public IPostQuestionListener getListener() {
        return m_pListener;
    }

    public void setListener(IPostQuestionListener listener) {
        m_pListener = listener;
    }
}
