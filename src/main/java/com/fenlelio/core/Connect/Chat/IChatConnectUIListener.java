/*
 * Screen-side callbacks for a finished connect or too few points.
 */
package com.fenlelio.core.Connect.Chat;

public interface IChatConnectUIListener {
    public void onConnectSuccess();
    public void onInsufficientPoints();
}
