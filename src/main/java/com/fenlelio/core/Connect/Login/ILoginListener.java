/*
 * Notified once registration succeeded and credentials are stored.
 */
package com.fenlelio.core.Connect.Login;

public interface ILoginListener {
    public void onLoginSuccess();
}
