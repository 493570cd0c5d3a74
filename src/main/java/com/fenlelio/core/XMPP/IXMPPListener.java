package com.fenlelio.core.XMPP;

/**
 * Callbacks the client makes as connection and chat events arrive. processUserAuthenticated is
 * posted to the main thread; the others are called directly from the incoming-message handler.
 */
public interface IXMPPListener
{
    void processUserAuthenticated();
    void processUserConnected();
    void processUserWaiting();
    void processUserDisconnected();
    void processTextMessage(String message);
    void processImageMessage(String message);
    void processAudioMessage(String message);
    void processLocationRequest();
    void processLocationReceived(double latitude, double longitude);
    void processDeclinedLocationRequest();
}
