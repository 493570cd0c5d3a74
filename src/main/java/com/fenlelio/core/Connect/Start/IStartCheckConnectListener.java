/*
 * Callback for a startup status check that finds an inconsistent waiting state.
 */
package com.fenlelio.core.Connect.Start;

public interface IStartCheckConnectListener {

    public void handleInconsistentWaitingState();

}
