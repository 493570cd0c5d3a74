/*
 * Callbacks through which connect handlers report connect and disconnect results.
 */
package com.fenlelio.core.Connect.Chat;

public interface IChatConnectListener {
    public void onSuccess();
    public void onDisconnectSuccess();
}
