/*
 * Keeps a single XMPP connection for the app, logs in with stored credentials, and turns incoming
 * chat bodies into calls on an IXMPPListener. The service builds the client through getInstance
 * and calls connect, which connects on an AsyncTask. Smack's connection callbacks then log in,
 * register this object as chat listener once authenticated, and post the authenticated event to
 * the main thread. Each message is a CChatMessage serialized as JSON with Gson. sendMessage opens
 * a chat with the peer and sends it, and processMessage decodes incoming bodies and dispatches
 * them by type, mostly only when the sender matches the current peer in CAppMetaData.PEER.
 */
package com.fenlelio.core.XMPP;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.daywalker.toolbox.Ulit.Result.CResultLog;
import com.google.gson.Gson;
import com.fenlelio.core.Data.App.CAppMetaData;
import com.fenlelio.core.R;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.XMPP.Model.CChatMessage;

import java.io.IOException;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class CXMPPClient implements ConnectionListener, ChatManagerListener, ChatMessageListener
{
    private static boolean m_bInstanceCreated = false;

    /**
     * Static, so every client shares one connection; each constructor call builds a new one and
     * replaces it.
     */
    private static XMPPTCPConnection m_pConnection;

    private static boolean m_bConnecting = false;
    private static boolean m_bConnected = false;
    private boolean m_bLoggedIn = false;
    private boolean m_bChatCreated = false;
    /**
     * Starts true and nothing here changes it, so the error logs and the authenticated
     * notification are always posted.
     */
    private static boolean m_bToasted = true;

    /**
     * Static, so requestLogin always uses the credentials from the most recent constructor call.
     */
    private static String m_pLoginUser;
    private static String m_pPasswordUser;

    private String m_pServerAddress;

    private Gson m_pGson;
    private Chat m_pMyChat;

    static
    {
        // Class.forName initializes the class, which runs its static initializers before any
        // connection is built.
        try
        {
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    private static CXMPPClient m_pClient;
    /**
     * Builds the client only on the first call; later calls return that client and ignore their
     * arguments. There is no locking.
     */
    public static CXMPPClient getInstance(CXMPPService service, String serverAddress, String loginUser, String passwordUser)
    {
        if (m_pClient == null)
        {
            m_pClient = new CXMPPClient(service, serverAddress, loginUser, passwordUser);
            m_bInstanceCreated = true;
        }
        return m_pClient;
    }

    private CXMPPService m_pService;

    /**
     * Public, so calling it directly also rebuilds the shared static connection and overwrites the
     * static credentials.
     */
    public CXMPPClient(CXMPPService service, String serverAddress, String loginUser, String passwordUser)
    {
        this.m_pService = service;
        this.m_pServerAddress = serverAddress;
        m_pLoginUser = loginUser;
        m_pPasswordUser = passwordUser;
        init();
    }

    private void init()
    {
        m_pGson = new Gson();
        initialiseConnection();
    }

    private void initialiseConnection()
    {
        // The socket goes to the host from the domain string resource on the standard client port
        // 5222, while the service name is the address passed in; TLS is used when the server
        // offers it.
        XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder();
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible);
        config.setServiceName(m_pServerAddress);
        config.setHost(m_pService.getString(R.string.domain));
        config.setPort(5222);
        config.setDebuggerEnabled(true);

        // These blacklist calls are static, so they change SASL mechanism choice for every Smack
        // connection in the process: SCRAM-SHA-1 and DIGEST-MD5 are excluded and PLAIN is allowed.
        SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
        SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
        SASLAuthentication.unBlacklistSASLMechanism("PLAIN");

        m_pConnection = new XMPPTCPConnection(config.build());
        // Routes the connected, authenticated, closed and reconnect callbacks to the methods
        // below.
        m_pConnection.addConnectionListener(this);

        // Lets Smack reopen the link after an error close, reporting through reconnectingIn and
        // the reconnection callbacks.
        ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(m_pConnection);
        reconnectionManager.enableAutomaticReconnection();

    }
    private IXMPPListener m_pListener;
    /**
     * Null until setListener is called; authenticated and processMessage call it without a check,
     * so a listener must be set before messages or logins arrive.
     */
    private IXMPPListener getListener()
    {
        return m_pListener;
    }

    public void setListener(IXMPPListener listener)
    {
        m_pListener = listener;
    }

    /**
     * Opens a new chat with peerId at DOMAIN on every send, attaching this object as its listener.
     * If the connection is not authenticated, it logs in once, synchronously on the calling
     * thread, and sends only if that login succeeded. Every failure is logged, not thrown.
     */
    public void sendMessage(CChatMessage message, String peerId)
    {
        String jsonChatMessage = m_pGson.toJson(message);

        Message msg = new Message();
        // The chat gets this listener, since the peer's replies come back to it.
        m_pMyChat = ChatManager.getInstanceFor(m_pConnection).createChat(peerId + "@" + CXMPPService.DOMAIN, this);
        m_bChatCreated = true;

        msg.setBody(jsonChatMessage);
        // A random UUID gives each message its own stanza id, which delivery receipts echo back.
        msg.setStanzaId(UUID.randomUUID().toString());

        msg.setType(Message.Type.chat);

        try
        {
            if (m_pConnection.isAuthenticated())
            {
                m_pMyChat.sendMessage(msg);
            }
            else
            {
                // requestLogin swallows its own errors, so the isAuthenticated check after it
                // decides whether the message goes out.
                requestLogin();
                if (m_pConnection.isAuthenticated())
                {
                    m_pMyChat.sendMessage(msg);
                }
                else
                {
                    CResultLog.Log("xmpp.SendMessage() : msg Not sent!-Not logged in!");
                }
            }
        }
        catch (SmackException.NotConnectedException e)
        {
            CResultLog.Log("xmpp.SendMessage() : msg Not sent!-Not Connected!");
        }
        catch (Exception e)
        {
            CResultLog.Log("xmpp.SendMessage()-Exception : msg Not sent! " + e.getMessage());
        }
    }
    /**
     * The caller string only tags log lines. Login is not done here but in the connected callback,
     * which Smack fires once the socket is up.
     */
    public void connect(final String caller)
    {
        AsyncTask<Void, Void, Boolean> connectionThread = new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected synchronized Boolean doInBackground(Void... params)
            {
                // No onPostExecute is defined, so neither this false nor the null below is read by
                // anyone.
                if (m_pConnection.isConnected())
                    return false;

                m_bConnecting = true;

                try
                {
                    CResultLog.Log("m_pConnection.connect()");
                    m_pConnection.connect();

                    DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(m_pConnection);
                    // With always, an acknowledgement is sent for every incoming message that asks
                    // for a receipt; receipts for our own messages are only logged.
                    dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                    dm.addReceiptReceivedListener((fromJid, toJid, receiptId, receipt) -> CResultLog.Log(String.format("addReceiptReceivedListener : %s, %s, %s, %s",
                                                                                                                       fromJid,
                                                                                                                       toJid,
                                                                                                                       receiptId,
                                                                                                                       receipt)));

                    m_bConnected = true;

                }
                catch (IOException e)
                {
                    CResultLog.Log(String.format("(%s), IOException : %s", caller, e.getMessage()));
                }
                catch (SmackException e)
                {
                    CResultLog.Log(String.format("(%s), SmackException : %s", caller, e.getMessage()));
                }
                catch (XMPPException e)
                {
                    CResultLog.Log(String.format("(%s), XMPPException : %s", caller, e.getMessage()));
                }
                return null;
            }
        };
        connectionThread.execute();
    }

    public void disconnect()
    {
        // disconnect does network I/O, so it runs on its own thread and the caller, such as
        // onDestroy on the main thread, does not block.
        Thread disconnectThread = new Thread(() -> m_pConnection.disconnect());

        disconnectThread.start();
    }

    /**
     * Blocks until login completes or fails, and all errors are printed and swallowed. On success
     * Smack calls authenticated.
     */
    public void requestLogin()
    {
        try
        {
            CResultLog.Log(String.format("LOGIN ID : %s", m_pLoginUser));
            m_pConnection.login(m_pLoginUser, m_pPasswordUser);
        }
        catch (XMPPException | SmackException | IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /* connectionListener */
    @Override
    public void connected(XMPPConnection xmppConnection)
    {
        // Also fires after automatic reconnection, so a restored socket logs in again without any
        // caller asking.
        CResultLog.Log("connected");
        m_bConnected = true;

        if (!xmppConnection.isAuthenticated())
        {
            requestLogin();
        }
    }

    @Override
    public void connectionClosed()
    {
        CResultLog.Log("connectionClosed");
        m_bConnected = false;
        m_bChatCreated = false;
        m_bLoggedIn = false;
    }

    @Override
    public void connectionClosedOnError(Exception e)
    {
        // Only the log goes to the main thread; the flags below are cleared on the callback thread
        // either way.
        if(m_bToasted)
            new Handler(Looper.getMainLooper())
                    .post(() ->
            {
                CResultLog.Log(String.format("connectionClosedOnError (%s)", e.getMessage()));
            });

        m_bConnected = false;
        m_bChatCreated = false;
        m_bLoggedIn = false;

    }

    @Override
    public void reconnectingIn(int seconds)
    {
        // Only the login flag is cleared while Smack waits to retry; the connected flag stays as
        // it was.
        m_bLoggedIn = false;
    }

    @Override
    public void reconnectionFailed(Exception e)
    {
        if(m_bToasted)
            new Handler(Looper.getMainLooper()).post(() ->
            {
                CResultLog.Log(String.format("reconnectionFailed (%s)", e.getMessage()));
            });

        m_bConnected = false;
        m_bChatCreated = false;
        m_bLoggedIn = false;

    }

    @Override
    public void reconnectionSuccessful()
    {
        m_bConnected = false;
        m_bChatCreated = false;
        m_bLoggedIn = false;
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed)
    {
        CResultLog.Log(String.format("authenticated %s, %s", connection, resumed));
        m_bLoggedIn = true;

        // Lets chatCreated attach this message listener to chats that peers open after this login.
        ChatManager.getInstanceFor(m_pConnection).addChatListener(this);

        m_bChatCreated = false;

        if(m_bToasted)
            new Handler(Looper.getMainLooper()).post(() -> getListener().processUserAuthenticated());
    }

    @Override
    public void chatCreated(Chat chat, boolean createdLocally)
    {
        // Chats created locally in sendMessage already carry this listener, so adding it again
        // would handle each reply twice.
        if (!createdLocally)
            chat.addMessageListener(this);
    }

    @Override
    public void processMessage(Chat chat, Message message)
    {
        // Only chat-type messages with a body are decoded. The resource after '/' is dropped, so
        // 'abc@localhost/res1' becomes 'abc@localhost'. A body that is not valid JSON makes Gson
        // throw out of this callback.
        if (message.getType() == Message.Type.chat && message.getBody() != null)
        {
            processMessage(m_pGson.fromJson(message.getBody(), CChatMessage.class), message.getFrom().split("/")[0]);
        }
    }

    private void processMessage(CChatMessage chatMessage, String from)
    {
        // Types not listed below are ignored.
        switch (chatMessage.getType())
        {
            case "connected":

                // Only root names a peer; a waiting user also takes a sender that names itself.
                boolean bFromRoot = from.equals("root" + "@" + CXMPPService.DOMAIN);
                // Having no peer means waiting: PEER is null, or NONE as set by onDestroy.
                boolean bWaiting = CAppMetaData.PEER == null || CAppMetaData.PEER.equals("NONE");
                // Example: with PEER null, a message from abc@localhost whose body is abc is
                // accepted and abc becomes the peer; with PEER already set, only root's message is
                // accepted.
                if (!bFromRoot && !(bWaiting && (chatMessage.getBody() + "@" + CXMPPService.DOMAIN).equals(from)))
                {
                    break;
                }

                CAppMetaData.PEER = chatMessage.getBody();

                if (bFromRoot)
                {
                    // Only a pairing announced by root gets a reply carrying this user's token.
                    // That lets the named peer, while it is waiting, accept us by the self-naming
                    // rule, and because that peer sends no reply, the exchange stops there.
                    CChatMessage msgBody = new CChatMessage(CHeaderUtil.getHeaders().get(CHeaderUtil.USER_TOKEN), "connected");

                    sendMessage(msgBody, CAppMetaData.PEER);
                }

                getListener().processUserConnected();

                break;

            case "disconnected":

                // A disconnect naming some other user is ignored, so a stale notice cannot clear a
                // newer peer.
                if (chatMessage.getBody().equals(CAppMetaData.PEER))
                {
                    CAppMetaData.PEER = null;
                    getListener().processUserDisconnected();
                }

                break;

            case "confirm-distance":

                if ((CAppMetaData.PEER + "@" + CXMPPService.DOMAIN).equals(from))
                {
                    getListener().processLocationRequest();
                }

                break;

            case "location":

                if ((CAppMetaData.PEER + "@" + CXMPPService.DOMAIN).equals(from))
                {
                    // A decline comes as either the English word or a fixed Korean phrase.
                    // Anything else is parsed as 'lat,lng', so '37.5,127.0' gives lat 37.5 and lng
                    // 127.0; a body without a comma or with non-numbers throws.
                    if (chatMessage.getBody().equals("declined") || chatMessage.getBody().equals("거절했습니다"))
                    {
                        getListener().processDeclinedLocationRequest();
                    }
                    else
                    {
                        String[] latLng = chatMessage.getBody().split(",");
                        double lat = Double.valueOf(latLng[0]);
                        double lng = Double.valueOf(latLng[1]);

                        getListener().processLocationReceived(lat, lng);
                    }
                }

                break;

            case "waiting":

                // Accepted from any sender. It clears the peer, so later peer-only messages are
                // dropped until a new connected message arrives.
                CAppMetaData.PEER = null;

                getListener().processUserWaiting();

                break;

            case "text":

                // Text, audio and image bodies pass through as raw strings, only when they come
                // from the current peer.
                if ((CAppMetaData.PEER + "@" + CXMPPService.DOMAIN).equals(from))
                {
                    getListener().processTextMessage(chatMessage.getBody());
                }

                break;

            case "audio":

                if ((CAppMetaData.PEER + "@" + CXMPPService.DOMAIN).equals(from))
                {
                    getListener().processAudioMessage(chatMessage.getBody());
                }

                break;


            case "image":

                if ((CAppMetaData.PEER + "@" + CXMPPService.DOMAIN).equals(from))
                {
                   getListener().processImageMessage(chatMessage.getBody());
                }

                break;
        }
    }

}
