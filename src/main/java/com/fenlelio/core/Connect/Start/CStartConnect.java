/*
 * Sends the app-start and status-check calls to the chat service, each with the shared header map.
 * Each result goes to a handler bound to the main activity. The context given to the constructor
 * must be a CMainActivity, since both methods cast it and would otherwise throw
 * ClassCastException. Both methods return true as soon as the request is queued, before any
 * response.
 */
package com.fenlelio.core.Connect.Start;

import android.content.Context;

import com.daywalker.toolbox.Ulit.Result.CResultLog;
import com.fenlelio.core.Activity.Main.CMainActivity;
import com.fenlelio.core.Service.CChatServiceProvider;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.Service.Handler.Start.CStartCheckHandler;
import com.fenlelio.core.Service.Handler.Start.CStartHandler;
import com.fenlelio.core.Service.IChatService;

public class CStartConnect {

    /**
     * Member variable
     */
    private Context                 m_pContext;
    private IChatService            m_pChatService;

    /**
     * Getter variant
     */
    private Context getContext() {
        return m_pContext;
    }

    private IChatService getChatService() {
        return m_pChatService;
    }

    /**
     * Constructor
     */
    public CStartConnect(Context pContext) {
        m_pContext = pContext;
        m_pChatService = CChatServiceProvider.getInstance();
    }


    public boolean isBootApp() {

        // The cast requires the constructor to have been given the main activity.
        CStartHandler pStartHandler = new CStartHandler((CMainActivity) getContext());

        // Logs the whole header map, including the user token and signatures set by
        // CAppMetaData.initializeApp.
        CResultLog.Log("isBootApp : " + CHeaderUtil.getHeaders());

        getChatService().startApp(CHeaderUtil.getHeaders()).enqueue(pStartHandler.getStartResponseCallback());

        return true;
    }

    public boolean isCheckStatus() {

        CStartCheckHandler pStartCheckHandler = new CStartCheckHandler((CMainActivity) getContext());

        getChatService().checkStatus(CHeaderUtil.getHeaders()).enqueue(pStartCheckHandler.getStartCheckResponseCallback());

        return true;
    }

}
