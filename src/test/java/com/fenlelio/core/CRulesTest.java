/*
 * Robolectric tests of rules checked without any server: the premium time window, how each
 * Retrofit handler turns a response code, an error status or a failed call into listener calls,
 * the sorting of the shop's configs, the distance formula, the download path check and XMPP
 * message routing. Each handler's callback is called directly through reply, replyError or
 * onFailure with a null Call. Every listener appends a tag to a list, and the whole list is
 * compared at the end, so both the order of the calls and the calls that must not happen are
 * checked. Response bodies are built from JSON with Gson.
 */
package com.fenlelio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenlelio.core.Connect.Certification.ICertificationListener;
import com.fenlelio.core.Connect.Chat.IChatConnectListener;
import com.fenlelio.core.Connect.Inquiry.IGetAnswersListener;
import com.fenlelio.core.Connect.Inquiry.IPostQuestionListener;
import com.fenlelio.core.Connect.Login.ILoginUserDelegate;
import com.fenlelio.core.Connect.Start.IStartCheckConnectListener;
import com.fenlelio.core.Connect.Start.IStartConnectListener;
import com.fenlelio.core.Data.App.CAppMetaData;
import com.fenlelio.core.Data.Location.CLocationUtils;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesData;
import com.fenlelio.core.Service.Handler.Chat.CConnectHandler;
import com.fenlelio.core.Service.Handler.Confirm.CConfirmDistanceHandler;
import com.fenlelio.core.Service.Handler.Confirm.IConfirmDistanceListener;
import com.fenlelio.core.Service.Handler.Inquiry.CGetAnswersHandler;
import com.fenlelio.core.Service.Handler.Inquiry.CSendQuestionHandler;
import com.fenlelio.core.Service.Handler.Login.CCertificationHandler;
import com.fenlelio.core.Service.Handler.Login.CRegisterHandler;
import com.fenlelio.core.Service.Handler.Shop.CShopPointsHandler;
import com.fenlelio.core.Service.Handler.Shop.CShopTimeTokenHandler;
import com.fenlelio.core.Service.Handler.Shop.IShopPointsListener;
import com.fenlelio.core.Service.Handler.Shop.IShopTimeTokenListener;
import com.fenlelio.core.Service.Handler.Start.CStartCheckHandler;
import com.fenlelio.core.Service.Handler.Start.CStartHandler;
import com.fenlelio.core.Service.Response.Certification.CCertificationResponse;
import com.fenlelio.core.Service.Response.Inquiry.CAnswersResponse;
import com.fenlelio.core.Service.Response.Shop.CConfirmDistanceResponse;
import com.fenlelio.core.Service.Response.Login.CRegisterUserResponse;
import com.fenlelio.core.Service.Response.Premium.CServiceConfigResponse;
import com.fenlelio.core.Service.Response.Shop.CShopPointsResponse;
import com.fenlelio.core.Service.Response.Shop.CShopTimeTokenResponse;
import com.fenlelio.core.Service.Response.Start.CStartCheckResponse;
import com.fenlelio.core.Service.Response.Start.CStartResponse;
import com.fenlelio.core.Task.Download.CDownloadTask;
import com.fenlelio.core.XMPP.CXMPPClient;
import com.fenlelio.core.XMPP.CXMPPService;
import com.fenlelio.core.XMPP.IXMPPListener;
import com.google.gson.Gson;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Callback;
import retrofit2.Response;

/** The rules the jobs rest on, without the servers. */
@RunWith(RobolectricTestRunner.class)
public class CRulesTest
{
    /**
     * One Gson instance parses every response body built below.
     */
    private static final Gson GSON = new Gson();

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void reply(Callback pCallback, Object pBody)
    {
        // The Call is passed as null, so this helper only suits handlers that don't read it; raw
        // types let one helper serve callbacks of any body type.
        pCallback.onResponse(null, Response.success(pBody));
    }

    /** An error status with an empty body, as Retrofit hands it on. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void replyError(Callback pCallback)
    {
        // A 500 status with an empty body and no media type.
        pCallback.onResponse(null, Response.error(500, okhttp3.ResponseBody.create(null, "")));
    }

    private static <T> T json(String sJson, Class<T> pClass)
    {
        // Fields missing from the JSON are left at Gson's defaults in the resulting object.
        return GSON.fromJson(sJson, pClass);
    }

    /** Premium time: start ms plus remaining s, available up to and including its end. */
    @Test public void premiumTimeEndsAtStartPlusRemainingSeconds()
    {
        CPremiumFeaturesData pData = CPremiumFeaturesData.getInstance();
        long lNow = System.currentTimeMillis();
        // Started 30 s ago with 60 s remaining, the window ends 30 s from now, so it is available;
        // with 29 s it ended 1 s ago.
        pData.setStartTime(lNow - 30_000);
        pData.setTimeRemaining(60);
        assertTrue(pData.isTimeAvailable());
        pData.setTimeRemaining(29);
        assertFalse(pData.isTimeAvailable());
        // Zero start and zero remaining end the window at the epoch, so it is not available.
        pData.setStartTime(0);
        pData.setTimeRemaining(0);
        assertFalse(pData.isTimeAvailable());
    }

    /** Register: 0 logs in, 1 is banned, other codes do nothing, an error status or a failed call is an error. */
    @Test public void registerHandlerBranchesOnResponseCode()
    {
        List<String> pCalls = new ArrayList<>();
        CRegisterHandler pHandler = new CRegisterHandler(new ILoginUserDelegate()
        {
            @Override public void onSuccessLogin(CRegisterUserResponse r) { pCalls.add("ok:" + r.getSecret()); }
            @Override public void onLoginRestricted() { pCalls.add("banned"); }
            @Override public void onLoginError() { pCalls.add("error"); }
        });
        // Codes 0, 1 and 7, then an error status and a failed call: code 7 adds nothing, which
        // leaves four entries.
        reply(pHandler.getRegisterUserResponseCallback(), json("{\"responseCode\":0,\"secret\":\"s\"}", CRegisterUserResponse.class));
        reply(pHandler.getRegisterUserResponseCallback(), json("{\"responseCode\":1}", CRegisterUserResponse.class));
        reply(pHandler.getRegisterUserResponseCallback(), json("{\"responseCode\":7}", CRegisterUserResponse.class));
        replyError(pHandler.getRegisterUserResponseCallback());
        pHandler.getRegisterUserResponseCallback().onFailure(null, new IOException());
        assertEquals(List.of("ok:s", "banned", "error", "error"), pCalls);
    }

    /** Certification and phone check: only code 1 succeeds; another code or no body fails. */
    @Test public void certificationHandlerSucceedsOnlyOnCodeOne()
    {
        List<String> pCalls = new ArrayList<>();
        CCertificationHandler pHandler = new CCertificationHandler(new ICertificationListener()
        {
            @Override public void onSuccess() { pCalls.add("success"); }
            @Override public void onFailure() { pCalls.add("failure"); }
        });
        // Code 1 succeeds; code 0 and a success response with a null body both fail.
        reply(pHandler.getCertificationResponseHandler(), json("{\"responseCode\":1}", CCertificationResponse.class));
        reply(pHandler.getCertificationResponseHandler(), json("{\"responseCode\":0}", CCertificationResponse.class));
        reply(pHandler.getCertificationResponseHandler(), null);
        assertEquals(List.of("success", "failure", "failure"), pCalls);
    }

    /** Shop points: 0 credits, 1 unauthorized, 3 invalid order, 4 refunds with the token, 2 nothing, an error status is an error. */
    @Test public void shopPointsHandlerBranchesOnResponseCode()
    {
        List<String> pCalls = new ArrayList<>();
        CShopPointsHandler pHandler = new CShopPointsHandler(new IShopPointsListener()
        {
            @Override public void handleShopPointsSuccessResponse(CShopPointsResponse r) { pCalls.add("ok:" + r.getRemainingPoints()); }
            @Override public void handleShopPointsError() { pCalls.add("error"); }
            @Override public void handleShopPointsFailed(String t) { pCalls.add("failed:" + t); }
            @Override public void handleShopPointsUnAuthorizedResponse() { pCalls.add("unauthorized"); }
            @Override public void handleShopPointsInvalidOrderResponse() { pCalls.add("invalid"); }
        });
        // Codes 0 to 4 in order; code 2 adds nothing, code 4 reports the purchase token t, and the
        // error status comes last.
        for (String sCode : new String[]{"0", "1", "2", "3", "4"})
            reply(pHandler.getShopPointsResponseCallback(), json("{\"responseCode\":" + sCode + ",\"remainingPoints\":5,\"purchaseToken\":\"t\"}", CShopPointsResponse.class));
        replyError(pHandler.getShopPointsResponseCallback());
        assertEquals(List.of("ok:5", "unauthorized", "invalid", "failed:t", "error"), pCalls);
    }

    /** Time token: 0 buys, 1 unauthorized, 2 insufficient points, an error status or a failed call is an error. */
    @Test public void timeTokenHandlerBranchesOnResponseCode()
    {
        List<String> pCalls = new ArrayList<>();
        CShopTimeTokenHandler pHandler = new CShopTimeTokenHandler(new IShopTimeTokenListener()
        {
            @Override public void shopTimeTokenSuccess(CShopTimeTokenResponse r) { pCalls.add("ok:" + r.getTimeRemaining()); }
            @Override public void shopTimeTokenUnAuthorized() { pCalls.add("unauthorized"); }
            @Override public void shopTimeTokenInsufficientPoints() { pCalls.add("insufficient"); }
            @Override public void shopTimeTokenError() { pCalls.add("error"); }
        });
        // Codes 0 to 2, then an error status and a failed call, give five entries, the last two
        // both error.
        for (String sCode : new String[]{"0", "1", "2"})
            reply(pHandler.getShopTimeTokenResponseCallback(), json("{\"responseCode\":" + sCode + ",\"timeRemaining\":60}", CShopTimeTokenResponse.class));
        replyError(pHandler.getShopTimeTokenResponseCallback());
        pHandler.getShopTimeTokenResponseCallback().onFailure(null, new IOException());
        assertEquals(List.of("ok:60", "unauthorized", "insufficient", "error", "error"), pCalls);
    }

    /** Startup: connection details resume the chat, none means waiting; the status check acts on BAD only. */
    @Test public void startHandlersTellConnectedWaitingAndInconsistentApart()
    {
        List<String> pCalls = new ArrayList<>();
        IStartConnectListener pListener = new IStartConnectListener()
        {
            @Override public void handleUserConnectedOnStartup(CStartResponse r) { pCalls.add("connected:" + r.getDetails().getUser2()); }
            @Override public void handleUserWaitingOnStartup() { pCalls.add("waiting"); }
            @Override public void onStartupError() { pCalls.add("error"); }
        };
        CStartHandler pHandler = new CStartHandler(pListener);
        // connectionDetails present means connected, reported with user2 b; an empty body means
        // waiting; a failed call is a startup error.
        reply(pHandler.getStartResponseCallback(), json("{\"connectionDetails\":{\"user1\":\"a\",\"user2\":\"b\"}}", CStartResponse.class));
        reply(pHandler.getStartResponseCallback(), json("{}", CStartResponse.class));
        pHandler.getStartResponseCallback().onFailure(null, new IOException());

        // The check listener is a lambda; only BAD reaches it, while OK, a missing field and an
        // error status add nothing.
        CStartCheckHandler pCheck = new CStartCheckHandler((IStartCheckConnectListener) () -> pCalls.add("inconsistent"));
        reply(pCheck.getStartCheckResponseCallback(), json("{\"m_pStartCheckResponse\":\"OK\"}", CStartCheckResponse.class));
        reply(pCheck.getStartCheckResponseCallback(), json("{\"m_pStartCheckResponse\":\"BAD\"}", CStartCheckResponse.class));
        reply(pCheck.getStartCheckResponseCallback(), json("{}", CStartCheckResponse.class));
        replyError(pCheck.getStartCheckResponseCallback());
        assertEquals(List.of("connected:b", "waiting", "error", "inconsistent"), pCalls);
    }

    /** Connect, question, answers and distance check: an error status or a failed call is no success. */
    @Test public void chatAndInquiryHandlersTellErrorsFromSuccess()
    {
        List<String> pCalls = new ArrayList<>();
        IChatConnectListener pChat = new IChatConnectListener()
        {
            @Override public void onSuccess() { pCalls.add("connected"); }
            @Override public void onDisconnectSuccess() { pCalls.add("left"); }
        };
        // An error status adds nothing to the list for connect.
        replyError(new CConnectHandler(pChat).getConnectResponseCallback());
        // A success response with a null body still counts as connected.
        reply(new CConnectHandler(pChat).getConnectResponseCallback(), null);

        // An error status makes the question handler report a post error.
        replyError(new CSendQuestionHandler(new IPostQuestionListener()
        {
            @Override public void postQuestionSuccess() { pCalls.add("posted"); }
            @Override public void postQuestionError() { pCalls.add("post error"); }
        }).getSendQuestionResponseHandler());
        // An error status makes the answers handler report a failure.
        replyError(new CGetAnswersHandler(new IGetAnswersListener()
        {
            @Override public void getAnswersSuccess(CAnswersResponse r) { pCalls.add("answers"); }
            @Override public void getAnswersFailure() { pCalls.add("answers error"); }
        }).getAnswersResponseCallback());
        // A failed call makes the distance handler report a failure.
        new CConfirmDistanceHandler(new IConfirmDistanceListener()
        {
            @Override public void confirmDistanceSuccess(CConfirmDistanceResponse r) { pCalls.add("distance"); }
            @Override public void confirmDistanceFailure() { pCalls.add("distance error"); }
        }).getConfirmDistanceResponseCallback().onFailure(null, new IOException());
        assertEquals(List.of("connected", "post error", "answers error", "distance error"), pCalls);
    }

    /** The shop's lists: point packs by ordering; time tokens by ordering, one per product. */
    @Test public void sortedConfigsFollowOrdering()
    {
        // Points are a at 2, b at 1 and c at 3; tokens are x at 2, y at 1, and z, which repeats
        // x's productId, at 3.
        CServiceConfigResponse pConfig = json("{\"pointsConfig\":{"
                + "\"a\":{\"productId\":\"a\",\"ordering\":2},\"b\":{\"productId\":\"b\",\"ordering\":1},\"c\":{\"productId\":\"c\",\"ordering\":3}},"
                + "\"timeTokenConfig\":{\"x\":{\"productId\":\"x\",\"ordering\":2},\"y\":{\"productId\":\"y\",\"ordering\":1},\"z\":{\"productId\":\"x\",\"ordering\":3}}}",
                CServiceConfigResponse.class);
        // Sorting by ordering gives b, a, c.
        assertEquals(List.of("b", "a", "c"), new ArrayList<>(pConfig.getSortedPointsConfig().keySet()));
        // x and z share a product, so only two tokens remain, and y, with the lowest ordering,
        // comes first.
        assertEquals(2, pConfig.getSortedTimeTokenConfig().size());
        assertEquals("y", pConfig.getSortedTimeTokenConfig().keySet().iterator().next());
    }

    /** The distance between two points, in km. */
    @Test public void distanceIsHaversineKilometres()
    {
        // One degree of latitude along a meridian is about 111.19 km; the same point twice is 0.
        assertEquals(111.19, CLocationUtils.getDistance(37.0, 127.0, 38.0, 127.0), 0.01);
        assertEquals(0.0, CLocationUtils.getDistance(37.0, 127.0, 37.0, 127.0), 1e-9);
    }

    /** A downloaded object id may not lead out of the files dir. */
    @Test public void downloadPathStaysInsideFilesDir() throws Exception
    {
        // checkInsideDir is private and static, so it is reached by reflection and invoked with a
        // null receiver.
        Method pCheck = CDownloadTask.class.getDeclaredMethod("checkInsideDir", File.class, String.class);
        pCheck.setAccessible(true);
        File pDir = RuntimeEnvironment.getApplication().getFilesDir();
        // A file directly inside the files dir must pass without throwing.
        pCheck.invoke(null, pDir, pDir + "/abc.jpg");
        // ../ climbs out of the dir, and pDir + "2" begins with the dir's path yet names a sibling
        // directory; both must be refused.
        for (String sBad : new String[]{pDir + "/../abc.jpg", pDir + "2/abc.jpg"})
        {
            try
            {
                pCheck.invoke(null, pDir, sBad);
                fail(sBad);
            }
            catch (InvocationTargetException e)
            {
                // Reflection wraps the method's IOException in an InvocationTargetException.
                assertTrue(e.getCause() instanceof IOException);
            }
        }
    }

    /**
     * XMPP messages reach the listener by type, and only from the current peer (or root). Only
     * root names a new peer, but a waiting user takes a sender that names itself.
     */
    @Test public void xmppMessagesAreRoutedByTypeAndSender() throws Exception
    {
        // The context is set before the client is built, and CAppMetaData.PEER is read at the end.
        CAppMetaData.setContext(RuntimeEnvironment.getApplication());
        List<String> pCalls = new ArrayList<>();
        // The client gets a service built by Robolectric, the domain, user me and a password;
        // messages are fed to processMessage directly.
        CXMPPClient pClient = new CXMPPClient(Robolectric.buildService(CXMPPService.class).get(), CXMPPService.DOMAIN, "me", "pw");
        pClient.setListener(new IXMPPListener()
        {
            @Override public void processUserAuthenticated() { pCalls.add("authenticated"); }
            @Override public void processUserConnected() { pCalls.add("connected"); }
            @Override public void processUserWaiting() { pCalls.add("waiting"); }
            @Override public void processUserDisconnected() { pCalls.add("disconnected"); }
            @Override public void processTextMessage(String m) { pCalls.add("text:" + m); }
            @Override public void processImageMessage(String m) { pCalls.add("image:" + m); }
            @Override public void processAudioMessage(String m) { pCalls.add("audio:" + m); }
            @Override public void processLocationRequest() { pCalls.add("request"); }
            @Override public void processLocationReceived(double a, double b) { pCalls.add("location:" + a + "," + b); }
            @Override public void processDeclinedLocationRequest() { pCalls.add("declined"); }
        });
        // Each row is sender, type and body. Root's connected names peer; other's connected and
        // text are dropped; peer's text, image, audio, confirm-distance (request) and both
        // location forms pass; disconnected naming someone-else is dropped; disconnected naming
        // peer passes; root's waiting passes; other's disconnected and its connected naming third
        // are dropped; other's connected naming itself is taken.
        String[][] pMessages = {
                {"root@localhost/Smack", "connected", "peer"},
                {"other@localhost/Smack", "connected", "other"},
                {"other@localhost/Smack", "text", "not for me"},
                {"peer@localhost/Smack", "text", "hi"},
                {"peer@localhost/Smack", "image", "o1"},
                {"peer@localhost/Smack", "audio", "o2"},
                {"peer@localhost/Smack", "confirm-distance", "peer"},
                {"peer@localhost/Smack", "location", "37.5,127.0"},
                {"peer@localhost/Smack", "location", "declined"},
                {"peer@localhost/Smack", "disconnected", "someone-else"},
                {"peer@localhost/Smack", "disconnected", "peer"},
                {"root@localhost/Smack", "waiting", ""},
                {"other@localhost/Smack", "disconnected", "other"},
                {"other@localhost/Smack", "connected", "third"},
                {"other@localhost/Smack", "connected", "other"},
        };
        for (String[] pMessage : pMessages)
        {
            // A chat message to me whose body is JSON holding the type and the body; the values
            // contain no quotes, so no escaping is needed.
            Message pStanza = new Message("me@localhost", Message.Type.chat);
            pStanza.setFrom(pMessage[0]);
            pStanza.setBody("{\"type\":\"" + pMessage[1] + "\",\"body\":\"" + pMessage[2] + "\"}");
            // The chat argument is null; processMessage here uses only the stanza.
            pClient.processMessage(null, pStanza);
        }
        assertEquals(List.of("connected", "text:hi", "image:o1", "audio:o2", "request", "location:37.5,127.0", "declined", "disconnected", "waiting", "connected"), pCalls);
        // After the last message, the waiting user has taken other as its peer.
        assertEquals("other", CAppMetaData.PEER);
    }
}
