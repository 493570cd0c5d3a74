/*
 * Startup outcomes: user already connected (with the server's start response), user still waiting,
 * or an error.
 */
package com.fenlelio.core.Connect.Start;

import com.fenlelio.core.Service.Response.Start.CStartResponse;

public interface IStartConnectListener {

    public void handleUserConnectedOnStartup(CStartResponse pCStartResponse);
    public void handleUserWaitingOnStartup();
    public void onStartupError();

}
