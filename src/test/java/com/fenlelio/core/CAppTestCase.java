/*
 * Gives each test a fresh device and user against the backend, and clears the app's static state
 * before and after the test as a new process would. Backend calls go through call with the same
 * headers the app sends, where the token is the device ID joined to the app ID. startMain drives
 * the app from launch to queued. CPeer plays a second user over HTTP and a plain Smack connection,
 * and pair joins the two users so chat tests can start from a connected state.
 */
package com.fenlelio.core;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlelio.core.Activity.Main.CMainActivity;
import com.fenlelio.core.Data.App.CAppMetaData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesData;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.XMPP.CXMPPClient;
import com.fenlelio.core.XMPP.CXMPPService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A new device (and so a new user) for each test, with the servers of stubs/ behind it, and the
 * app's process-wide state reset as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class CAppTestCase
{
    /**
     * One shared Gson, used both for request bodies and for parsing replies and peer messages.
     */
    protected static final Gson GSON = new Gson();
    /**
     * One client is shared by all backend calls made through call.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * Set fresh in setUpDevice, so each test acts as a user the backend has never seen.
     */
    protected String m_sDevice;

    @Before public void setUpDevice() throws Exception
    {
        // "dev" plus the first 12 hex digits of a random UUID, for example "dev3f9a1c0b2d4e",
        // which makes collisions with earlier tests unlikely.
        m_sDevice = "dev" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        // State is cleared before the device is set up, so nothing from the previous test leaks
        // into this one.
        resetProcess();
        CTestHost.setUpDevice(m_sDevice, true);
    }

    @After public void tearDownProcess() throws Exception
    {
        // The user leaves the queue, so no later test is paired with it.
        call(m_sDevice, "POST", "chat/cancel", null);
        // This runs after the queue leave, so any connection the test opened is closed before the
        // next test.
        resetProcess();
    }

    /**
     * Clears by reflection the static XMPP client and connection, the request headers, the
     * metadata the app keeps in static fields, and the premium counters, returning each to the
     * value a fresh start has. The filters go back to "random".
     */
    protected static void resetProcess() throws Exception
    {
        Field pClientField = CXMPPClient.class.getDeclaredField("m_pClient");
        Field pConnectionField = CXMPPClient.class.getDeclaredField("m_pConnection");
        pClientField.setAccessible(true);
        pConnectionField.setAccessible(true);
        XMPPTCPConnection pConnection = (XMPPTCPConnection) pConnectionField.get(null);
        // An open connection is disconnected before its field is nulled; otherwise it would stay
        // logged in as the old user.
        if (pConnection != null)
        {
            pConnection.disconnect();
        }
        pClientField.set(null, null);
        pConnectionField.set(null, null);

        // Headers are cleared so that the next device's requests do not carry the previous user's
        // headers.
        CHeaderUtil.getHeaders().clear();
        CAppMetaData.PEER = null;
        CAppMetaData.APP_STATE = null;
        CAppMetaData.GENDER_FILTER = "random";
        CAppMetaData.RADIUS_FILTER = "random";
        CAppMetaData.IS_XMPP_CONNECTED = false;
        // Premium counters are zeroed so that point and timer checks start from nothing.
        CPremiumFeaturesData.getInstance().setPoints(0);
        CPremiumFeaturesData.getInstance().setStartTime(0);
        CPremiumFeaturesData.getInstance().setTimeRemaining(0);
    }

    // MARK: - Backend -

    protected static String token(String sDevice)
    {
        // The token is the device ID, an underscore, then the app_id resource. The backend uses it
        // as the user's identity and the peer uses it as its XMPP user name.
        return sDevice + "_" + RuntimeEnvironment.getApplication().getString(R.string.app_id);
    }

    /** One call to the backend as the given device's app makes it; returns the JSON reply. */
    protected static JsonObject call(String sDevice, String sMethod, String sPath, Object pBody) throws Exception
    {
        // These are the same three headers the app sends; signatures is left empty.
        Request.Builder pRequest = new Request.Builder()
                .url(RuntimeEnvironment.getApplication().getString(R.string.base_url) + sPath)
                .header("app_id", RuntimeEnvironment.getApplication().getString(R.string.app_id))
                .header("user_token", token(sDevice))
                .header("signatures", "");
        // GET is sent without a body. Every other method gets a JSON body, "{}" when none is
        // given, since OkHttp needs a body for POST.
        if (!sMethod.equals("GET"))
        {
            pRequest.method(sMethod, RequestBody.create(MediaType.parse("application/json"), pBody == null ? "{}" : GSON.toJson(pBody)));
        }
        try (okhttp3.Response pResponse = HTTP.newCall(pRequest.build()).execute())
        {
            String sText = pResponse.body().string();
            // An empty reply becomes an empty object rather than null, so callers can call get()
            // on it without checking.
            return sText.isEmpty() ? new JsonObject() : GSON.fromJson(sText, JsonObject.class);
        }
    }

    /**
     * Certifies the device with a fixed phone number, so the app starts up as a certified user.
     * startMain calls this before launch.
     */
    protected static void certify(String sDevice) throws Exception
    {
        JsonObject pBody = new JsonObject();
        pBody.addProperty("deviceId", sDevice);
        pBody.addProperty("phoneNumber", "01012345678");
        call(sDevice, "POST", "user/certification", pBody);
    }

    // MARK: - App -

    /** A certified device that starts the app and picks the gender: logged in, XMPP up, queued. */
    protected CMainActivity startMain(String sGender) throws Exception
    {
        // Certification has to happen first, so the launched app goes on to start CMainActivity.
        certify(m_sDevice);
        CTestHost.launch();
        Intent pMain = waitForStarted(CMainActivity.class);
        CMainActivity pActivity = CTestHost.start(pMain);
        CTestHost.idleFor(200);
        // The gender dialog shows first. "male" and "female" pick their own options, and any other
        // value picks the foreigner option.
        click(ShadowDialog.getLatestDialog(), sGender.equals("male") ? R.id.maleOption : sGender.equals("female") ? R.id.femaleOption : R.id.foreignerOption);
        // Both conditions must hold within 15 s: the app's XMPP flag, and the backend's own
        // statuscheck reporting the user as queued.
        assertTrue("queued", CTestHost.waitUntil(() -> CAppMetaData.IS_XMPP_CONNECTED && isQueued(m_sDevice), 15000));
        return pActivity;
    }

    /**
     * Reports true only when statuscheck's m_pStartCheckResponse is "OK". Any failure, including a
     * missing field, gives false, so this can be polled inside waitUntil.
     */
    protected static boolean isQueued(String sDevice)
    {
        try
        {
            return "OK".equals(call(sDevice, "GET", "statuscheck", null).get("m_pStartCheckResponse").getAsString());
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Takes started intents until one targets pClass, waiting up to 10 s. Intents for other
     * activities are taken off and dropped along the way.
     */
    protected static Intent waitForStarted(Class<? extends Activity> pClass) throws Exception
    {
        // A one-element array so the lambda can store the match it finds.
        Intent[] pFound = new Intent[1];
        CTestHost.waitUntil(() ->
        {
            Intent pNext = CTestHost.nextStarted();
            if (pNext != null && pNext.getComponent() != null && pNext.getComponent().getClassName().equals(pClass.getName()))
            {
                pFound[0] = pNext;
            }
            return pFound[0] != null;
        }, 10000);
        assertTrue(pClass.getSimpleName() + " started", pFound[0] != null);
        return pFound[0];
    }

    protected static void click(Dialog pDialog, int nID)
    {
        pDialog.findViewById(nID).performClick();
    }

    /** Every visible text in the view tree, one per line. */
    protected static String textOf(View pView)
    {
        // Walks the tree depth first. A view that is not VISIBLE is skipped together with its
        // whole subtree, and TextView subclasses such as buttons and edit texts also contribute
        // their text.
        StringBuilder pText = new StringBuilder();
        if (pView.getVisibility() == View.VISIBLE)
        {
            if (pView instanceof TextView)
            {
                pText.append(((TextView) pView).getText()).append('\n');
            }
            if (pView instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++)
                {
                    pText.append(textOf(((ViewGroup) pView).getChildAt(i)));
                }
            }
        }
        return pText.toString();
    }

    // MARK: - The other user -

    /** A second user, driven as its app would: backend calls plus a plain Smack client. */
    protected static class CPeer
    {
        /**
         * Same scheme as the test device, with a "peer" prefix, so every CPeer is a new user.
         */
        final String m_sDevice = "peer" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        /**
         * Filled on Smack's listener thread and drained by expect on the test thread, hence a
         * blocking queue.
         */
        final LinkedBlockingQueue<JsonObject> m_pReceived = new LinkedBlockingQueue<>();
        XMPPTCPConnection m_pConnection;

        /**
         * Registers the peer with the backend using its token as deviceId, which yields an XMPP
         * secret. It then connects without TLS on port 5222 and logs in as that token. The
         * listener is added before connect, so no early message is missed.
         */
        CPeer register(String sGender) throws Exception
        {
            JsonObject pBody = new JsonObject();
            pBody.addProperty("deviceId", token(m_sDevice));
            pBody.addProperty("gender", sGender);
            String sSecret = call(m_sDevice, "POST", "user/register", pBody).get("secret").getAsString();

            m_pConnection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setServiceName(CXMPPService.DOMAIN)
                    .setHost(RuntimeEnvironment.getApplication().getString(R.string.domain))
                    .setPort(5222)
                    .build());
            ChatManager.getInstanceFor(m_pConnection).addChatListener((chat, local) -> chat.addMessageListener((c, message) ->
            {
                // Stanzas without a body are ignored; every other body is parsed as the JSON that
                // send builds.
                if (message.getBody() != null)
                {
                    m_pReceived.add(GSON.fromJson(message.getBody(), JsonObject.class));
                }
            }));
            m_pConnection.connect();
            m_pConnection.login(token(m_sDevice), sSecret);
            return this;
        }

        /**
         * Puts the peer in the queue at a fixed location, 38.0 north and 127.0 east.
         */
        void connect() throws Exception
        {
            JsonObject pBody = new JsonObject();
            pBody.addProperty("lat", 38.0);
            pBody.addProperty("lon", 127.0);
            call(m_sDevice, "POST", "chat/connect", pBody);
        }

        /**
         * Sends the same JSON shape the app uses, with a body and a type, to the lower-cased token
         * at the XMPP domain.
         */
        void send(String sBody, String sType, String sTo) throws Exception
        {
            JsonObject pMessage = new JsonObject();
            pMessage.addProperty("body", sBody);
            pMessage.addProperty("type", sType);
            Message pStanza = new Message(sTo.toLowerCase() + "@" + CXMPPService.DOMAIN, Message.Type.chat);
            pStanza.setBody(GSON.toJson(pMessage));
            m_pConnection.sendStanza(pStanza);
        }

        /** The next message of that type, running the app's main looper meanwhile. */
        JsonObject expect(String sType) throws Exception
        {
            // Gives up after 15 s. Each poll waits up to 50 ms, and messages of other types are
            // discarded, not put back.
            long lEnd = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < lEnd)
            {
                JsonObject pMessage = m_pReceived.poll(50, TimeUnit.MILLISECONDS);
                if (pMessage != null && sType.equals(pMessage.get("type").getAsString()))
                {
                    return pMessage;
                }
                // Runs the app's main looper between polls, so the app can react while the peer
                // waits.
                CTestHost.idleFor(0);
            }
            // Raised only after the 15 s loop ends without a match.
            throw new AssertionError("no " + sType + " message for the peer");
        }

        void close()
        {
            // The check makes close safe to call on a peer whose register failed before
            // connecting.
            if (m_pConnection != null)
            {
                m_pConnection.disconnect();
            }
        }
    }

    /**
     * Pairs the app's user (queued) with a new peer: the peer queues, root tells it "connected",
     * and it tells the app, as the caller's app does.
     */
    protected CPeer pair() throws Exception
    {
        // The peer queues after the app's user, so the backend tells the peer "connected" with the
        // app user's token as the body. The peer then sends its own token back as "connected" to
        // that address, just as a caller's app does, and the method waits up to 10 s for the app's
        // state to change.
        CPeer pPeer = new CPeer().register("female");
        pPeer.connect();
        JsonObject pConnected = pPeer.expect("connected");
        pPeer.send(token(pPeer.m_sDevice), "connected", pConnected.get("body").getAsString());
        assertTrue("app connected", CTestHost.waitUntil(() -> "connected".equals(CAppMetaData.APP_STATE), 10000));
        return pPeer;
    }
}
