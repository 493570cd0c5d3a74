package com.fenlelio.core.Service;

import android.os.Handler;
import android.os.Looper;

import com.fenlelio.core.Data.App.CAppMetaData;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out the one IChatService, made by Retrofit at the base URL on first use. Responses are
 * delivered on the main thread, since the handlers go on to show dialogs and change views.
 */
public class CChatServiceProvider
{
    private static IChatService m_pChatService;

    public static synchronized IChatService getInstance()
    {
        if (m_pChatService == null)
        {
            m_pChatService = new Retrofit.Builder()
                    .baseUrl(CAppMetaData.getBaseURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(IChatService.class);
        }
        return m_pChatService;
    }
}
