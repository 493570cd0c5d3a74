/*
 * Android service that owns the shared XMPP client. On creation it builds the client with the user
 * token and secret from CHeaderUtil against DOMAIN, then starts connecting; bound clients reach it
 * through CLocalBinder. Static getters let other code reach the client and the network state
 * without holding the service. On destruction it tells any current peer it is leaving, resets the
 * peer to NONE and closes the connection.
 */
package com.fenlelio.core.XMPP;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;

import com.fenlelio.core.Data.App.CAppMetaData;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.XMPP.Model.CChatMessage;

public class CXMPPService extends Service
{
    public static final String DOMAIN = "localhost";
    public static final String PASSWORD = "password";

    private static ConnectivityManager m_pManager;
    private static CXMPPClient m_pClient;

    @Override
    public IBinder onBind(Intent intent)
    {
        return new CLocalBinder<>(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        m_pManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getInstance builds the client only once per process, so a later onCreate reuses the
        // first client, with its first service and credentials.
        m_pClient = CXMPPClient.getInstance(this,
                                            DOMAIN,
                                            CHeaderUtil.getHeaders().get(CHeaderUtil.USER_TOKEN),
                                            CHeaderUtil.getHeaders().get(CHeaderUtil.USER_SECRET));

        CXMPPService.getClient().connect("onCreate");
    }

    public static ConnectivityManager getManager()
    {
        return m_pManager;
    }

    public static CXMPPClient getClient()
    {
        return m_pClient;
    }

    /**
     * Only reports whether an active network exists, not whether the server can be reached. It
     * needs onCreate to have run first, because the manager is null before then.
     */
    public static boolean isNetworkConnected()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Network network = getManager().getActiveNetwork();

            if(network == null)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            NetworkInfo networkInfo = getManager().getActiveNetworkInfo();

            if(networkInfo == null)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (CAppMetaData.PEER != null && !CAppMetaData.PEER.equals("NONE"))
        {
            CChatMessage msgBody = new CChatMessage(CHeaderUtil.getHeaders().get(CHeaderUtil.USER_TOKEN), "disconnected");

            CXMPPService.getClient().sendMessage(msgBody, CAppMetaData.PEER);
            // NONE marks that no peer is set, which the client's connected handling treats as
            // waiting.
            CAppMetaData.PEER = "NONE";
        }
        CXMPPService.getClient().disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The system will not recreate this service on its own after killing it.
        return START_NOT_STICKY;
    }

}
