/*
 * Drives the app's user through chats with a CPeer: pairing and resuming, text both ways, leaving
 * a peer, pictures, audio and the distance check. Each test starts with startMain and usually
 * pair, then checks both the app's views and the messages the peer receives. The helpers find the
 * chat view in the first page of the main pager, and upload and download move files through the
 * backend's signed URLs.
 */
package com.fenlelio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.fenlelio.core.Activity.Full.CFullScreenActivity;
import com.fenlelio.core.Activity.Main.CMainActivity;
import com.fenlelio.core.Activity.Main.Fragment.CConversationView;
import com.fenlelio.core.Data.App.CAppMetaData;
import com.github.bassaer.chatmessageview.views.ChatView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Jobs 8 to 13 and 16: the app's user chatting with a second user. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CChatTest extends CAppTestCase
{
    /**
     * The cast relies on page 0 of the pager being a CConversationView.
     */
    private static ChatView chatView(CMainActivity pMain)
    {
        ViewPager pPager = pMain.findViewById(R.id.view_pager);
        return ((CConversationView) pPager.getChildAt(0)).getChatView();
    }

    private static ViewGroup bubbles(CMainActivity pMain)
    {
        return chatView(pMain).findViewById(R.id.chat_stub_messages);
    }

    private static View lastBubble(CMainActivity pMain)
    {
        // The last child of the bubble container is a row, and the last child of that row is the
        // newest bubble itself.
        ViewGroup pRow = (ViewGroup) bubbles(pMain).getChildAt(bubbles(pMain).getChildCount() - 1);
        return pRow.getChildAt(pRow.getChildCount() - 1);
    }

    /** Job 8: the server pairs two waiting users and both see "connected". */
    @Test public void waitingUsersArePairedAndSeeConnected() throws Exception
    {
        CMainActivity pMain = startMain("male");
        CPeer pPeer = pair();
        assertEquals(token(pPeer.m_sDevice), CAppMetaData.PEER);
        assertTrue(textOf(bubbles(pMain)).contains(pMain.getString(R.string.connected)));
        // The connect button has to be usable while paired, since nextStrangerLeavesThePeer uses
        // it to leave.
        assertTrue(pMain.getConnectButton().isEnabled());
        // While paired, the startup reply carries connectionDetails, which is what the restart
        // test depends on.
        JsonObject pStartup = call(m_sDevice, "GET", "startup", null).getAsJsonObject("connectionDetails");
        assertNotNull(pStartup);
        pPeer.close();
    }

    /** Job 7: the app started again while its user is in a connection resumes it with that peer. */
    @Test public void restartResumesOpenConnection() throws Exception
    {
        CMainActivity pMain = startMain("male");
        CPeer pPeer = pair();
        // The same device ID is set up again after the reset, so the backend sees the same user
        // with an open connection and the app must restore it.
        pMain.finish();
        resetProcess();
        CTestHost.setUpDevice(m_sDevice, true);
        CTestHost.launch();
        CMainActivity pAgain = CTestHost.start(waitForStarted(CMainActivity.class));
        assertTrue(CTestHost.waitUntil(() -> "connected".equals(CAppMetaData.APP_STATE), 15000));
        assertEquals(token(pPeer.m_sDevice), CAppMetaData.PEER);
        assertTrue(textOf(bubbles(pAgain)).contains(pAgain.getString(R.string.connected)));
        pPeer.close();
    }

    /** Job 9: text goes both ways, by the send button and the IME send action; empty input is ignored. */
    @Test public void textMessagesGoBothWays() throws Exception
    {
        CMainActivity pMain = startMain("male");
        CPeer pPeer = pair();
        EditText pInput = chatView(pMain).findViewById(R.id.message_edit_text);

        // An empty send comes first. If it sent anything, the next expect would return an empty
        // body and fail the check below.
        pInput.setText("");
        chatView(pMain).findViewById(R.id.chat_stub_send_button).performClick();
        pInput.setText("안녕하세요");
        chatView(pMain).findViewById(R.id.chat_stub_send_button).performClick();
        assertEquals("안녕하세요", pPeer.expect("text").get("body").getAsString());
        // The input is cleared after a successful send.
        assertEquals("", pInput.getText().toString());

        pInput.setText("반가워요");
        // The IME send action has to behave like the send button.
        pInput.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("반가워요", pPeer.expect("text").get("body").getAsString());
        // Confirms that no further text message reached the peer.
        assertTrue(pPeer.m_pReceived.stream().noneMatch(m -> "text".equals(m.get("type").getAsString())));

        pPeer.send("저도요", "text", token(m_sDevice));
        assertTrue(CTestHost.waitUntil(() -> textOf(bubbles(pMain)).contains("저도요"), 5000));
        pPeer.close();
    }

    /** Job 9 from the caller's side: root names the waiting peer, the app tells it, and its replies show. */
    @Test public void callerSideGetsThePeersReplies() throws Exception
    {
        // The peer queues first here, so it is the app's user who gets matched. Root then sends
        // the peer the app user's token as "connected".
        CPeer pPeer = new CPeer().register("female");
        pPeer.connect();
        CMainActivity pMain = startMain("male");
        assertEquals(token(m_sDevice), pPeer.expect("connected").get("body").getAsString());
        assertTrue(CTestHost.waitUntil(() -> "connected".equals(CAppMetaData.APP_STATE), 10000));
        pPeer.send("먼저 왔어요", "text", token(m_sDevice));
        assertTrue(CTestHost.waitUntil(() -> textOf(bubbles(pMain)).contains("먼저 왔어요"), 5000));
        pPeer.close();
    }

    /** Job 10: the connect button and a swipe each leave the peer, who sees "disconnected". */
    @Test public void nextStrangerLeavesThePeer() throws Exception
    {
        CMainActivity pMain = startMain("male");
        CPeer pPeer = pair();
        pMain.getConnectButton().performClick();
        // The peer is set to "NONE" at once, before the peer has even read its message.
        assertEquals("NONE", CAppMetaData.PEER);
        assertEquals(token(m_sDevice), pPeer.expect("disconnected").get("body").getAsString());
        // After leaving, the app's user is queued again, which lets the second pair below succeed.
        assertTrue(CTestHost.waitUntil(() -> isQueued(m_sDevice), 5000));
        pPeer.close();

        CPeer pSecond = pair();
        ViewPager pPager = pMain.findViewById(R.id.view_pager);
        // Two pages; moving to page 1 is the swipe, and it has to leave the peer just as the
        // button does.
        assertEquals(2, pPager.getAdapter().getCount());
        pPager.setCurrentItem(1, false);
        assertEquals(token(m_sDevice), pSecond.expect("disconnected").get("body").getAsString());
        assertEquals("NONE", CAppMetaData.PEER);
        assertTrue(CTestHost.waitUntil(() -> isQueued(m_sDevice), 5000));
        pSecond.close();
    }

    private static byte[] download(String sDevice, String sObjectID) throws Exception
    {
        // The backend returns a URL for the object, and the bytes are then fetched from that URL
        // with a plain client.
        String sUrl = call(sDevice, "GET", "download/url?objectId=" + sObjectID, null).get("url").getAsString();
        try (okhttp3.Response pResponse = new OkHttpClient().newCall(new Request.Builder().url(sUrl).build()).execute())
        {
            return pResponse.body().bytes();
        }
    }

    private static String upload(String sDevice, byte[] pBytes) throws Exception
    {
        // The backend returns an upload URL and an objectId. The bytes are sent by PUT, and the
        // objectId is the name both sides use in messages.
        JsonObject pTarget = call(sDevice, "GET", "upload/url", null);
        new OkHttpClient().newCall(new Request.Builder().url(pTarget.get("url").getAsString())
                .put(okhttp3.RequestBody.create(null, pBytes)).build()).execute().close();
        return pTarget.get("objectId").getAsString();
    }

    /** The camera app: writes a photo of that size where the app asked, and returns OK. */
    private static void takePhoto(CMainActivity pMain, int nWidth, int nHeight) throws Exception
    {
        pMain.findViewById(R.id.photo_img_btn).performClick();
        // The app must request ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT, since the photo is written
        // to that path before the result is delivered.
        Intent pCapture = shadowOf(pMain).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, pCapture.getAction());
        Uri pOutput = pCapture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(picture(nWidth, nHeight).toPath(), new File(pOutput.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(pMain).receiveResult(pCapture, Activity.RESULT_OK, null);
    }

    private static File picture(int nWidth, int nHeight) throws Exception
    {
        File pFile = File.createTempFile("pick", ".png");
        Bitmap pBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
        // Filled with one opaque colour, so the PNG decodes at exactly the requested size.
        pBitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream pOutput = new FileOutputStream(pFile))
        {
            pBitmap.compress(Bitmap.CompressFormat.PNG, 100, pOutput);
        }
        return pFile;
    }

    /** Jobs 11 and 13: a gallery picture is downscaled, sent and shown on both sides; a tap opens it. */
    @Test public void pictureIsSentShownAndOpened() throws Exception
    {
        CMainActivity pMain = startMain("male");
        CPeer pPeer = pair();
        pMain.findViewById(R.id.gallery_img_btn).performClick();
        Intent pPick = shadowOf(pMain).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pPick.getAction());
        // The gallery result is a content URI; only a non-empty objectId is checked for it.
        shadowOf(pMain).receiveResult(pPick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertTrue(pPeer.expect("image").get("body").getAsString().length() > 0);

        takePhoto(pMain, 1200, 900);
        byte[] pBytes = download(pPeer.m_sDevice, pPeer.expect("image").get("body").getAsString());
        Bitmap pSent = android.graphics.BitmapFactory.decodeByteArray(pBytes, 0, pBytes.length);
        // 1200×900 arrives as 320×240. Both sides are divided by 3.75, so the 4:3 shape is kept.
        assertEquals(320, pSent.getWidth());
        assertEquals(240, pSent.getHeight());
        assertTrue(CTestHost.waitUntil(() -> lastBubble(pMain) instanceof ImageView, 5000));

        String sFromPeer = upload(pPeer.m_sDevice, java.nio.file.Files.readAllBytes(picture(64, 48).toPath()));
        pPeer.send(sFromPeer, "image", token(m_sDevice));
        // An incoming image is saved in the app's files directory as objectId plus ".jpg".
        assertTrue(CTestHost.waitUntil(() -> new File(pMain.getFilesDir(), sFromPeer + ".jpg").isFile(), 15000));
        // The row holding the peer's bubble has START gravity, which puts it on the incoming side.
        assertTrue(CTestHost.waitUntil(() -> (((android.widget.LinearLayout) lastBubble(pMain).getParent()).getGravity() & android.view.Gravity.START) == android.view.Gravity.START, 5000));

        // Tapping the bubble must start CFullScreenActivity, and its close button must finish it.
        lastBubble(pMain).performClick();
        Intent pFull = shadowOf(pMain).getNextStartedActivity();
        assertEquals(CFullScreenActivity.class.getName(), pFull.getComponent().getClassName());
        CFullScreenActivity pViewer = CTestHost.start(pFull);
        assertNotNull(pViewer.findViewById(R.id.imgDisplay));
        pViewer.findViewById(R.id.btnClose).performClick();
        assertTrue(pViewer.isFinishing());

        takePhoto(pMain, 300, 1000);
        // A 300×1000 photo makes the app show a dialog whose text contains "Large Image".
        assertTrue(CTestHost.waitUntil(() -> textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Large Image"), 2000));
        pPeer.close();
    }

    /** Job 12: an audio recording is sent from the popup and the peer's audio shows as a bubble. */
    @Test public void audioIsRecordedSentAndReceived() throws Exception
    {
        CMainActivity pMain = startMain("male");
        CPeer pPeer = pair();
        pMain.findViewById(R.id.audio_img_btn).performClick();
        // The latest popup is the audio popup opened by the button.
        PopupWindow pPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pContent = pPopup.getContentView();
        View pMulti = pContent.findViewById(R.id.multi_button);
        pMulti.performClick();
        CTestHost.idleFor(300);
        // The third click below comes after the file is written; at that point the popup must
        // close and the peer must receive an "audio" message.
        pMulti.performClick();

        // The device's microphone writes the recording; here the host writes it.
        Object pAudioPopup = shadowOf(pMulti).getOnClickListener();
        // The click listener is the popup object itself, so its output file field can be read to
        // write the recording.
        Field pOutput = pAudioPopup.getClass().getDeclaredField("m_pOutputFile");
        pOutput.setAccessible(true);
        byte[] pRecorded = "recorded audio".getBytes();
        java.nio.file.Files.write(((File) pOutput.get(pAudioPopup)).toPath(), pRecorded);
        pMulti.performClick();
        assertTrue(!pPopup.isShowing());

        String sObjectID = pPeer.expect("audio").get("body").getAsString();
        // The bytes the peer downloads must be exactly the bytes written to the output file.
        assertEquals("recorded audio", new String(download(pPeer.m_sDevice, sObjectID)));

        int nBefore = bubbles(pMain).getChildCount();
        String sFromPeer = upload(pPeer.m_sDevice, "peer audio".getBytes());
        pPeer.send(sFromPeer, "audio", token(m_sDevice));
        assertTrue(CTestHost.waitUntil(() -> bubbles(pMain).getChildCount() > nBefore, 5000));
        // Incoming audio is saved as objectId plus ".m4a".
        assertTrue(new File(pMain.getFilesDir(), sFromPeer + ".m4a").isFile());

        // Cancel, or the back key, while recording releases the microphone.
        Field pRecorderField = pAudioPopup.getClass().getDeclaredField("m_pRecorder");
        pRecorderField.setAccessible(true);
        // Runs twice: first with the cancel button, then with a dismiss, which stands for the back
        // key.
        for (boolean bBackKey : new boolean[]{false, true})
        {
            pMain.findViewById(R.id.audio_img_btn).performClick();
            PopupWindow pAgain = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View pRecord = pAgain.getContentView().findViewById(R.id.multi_button);
            pRecord.performClick();
            // The recorder is read after recording starts, while the popup still holds it.
            android.media.MediaRecorder pRecorder = (android.media.MediaRecorder) pRecorderField.get(shadowOf(pRecord).getOnClickListener());
            if (bBackKey)
                pAgain.dismiss();
            else
                pAgain.getContentView().findViewById(R.id.cancel_button).performClick();
            // In both cases the recorder must end up released.
            assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, shadowOf(pRecorder).getState());
        }
        pPeer.close();
    }

    /** Job 16: a distance request reaches the peer; its location comes back as km and is charged; a decline shows. */
    @Test public void confirmDistanceShowsKmOrDecline() throws Exception
    {
        CMainActivity pMain = startMain("male");
        CPeer pPeer = pair();
        LocationManager pManager = (LocationManager) pMain.getSystemService(Context.LOCATION_SERVICE);
        // The app's location comes from the network provider's last known fix, 37.0 north and
        // 127.0 east.
        shadowOf(pManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location pHere = new Location(LocationManager.NETWORK_PROVIDER);
        pHere.setLatitude(37.0);
        pHere.setLongitude(127.0);
        shadowOf(pManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, pHere);

        // Points are read before the request, so the charge can be checked afterwards.
        long lPoints = call(m_sDevice, "GET", "premium/availability", null).get("remainingPoints").getAsLong();
        pMain.findViewById(R.id.distacne).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.confirm_distance_button);
        // The peer receives "confirm-distance" with the app user's token as the body.
        assertEquals(token(m_sDevice), pPeer.expect("confirm-distance").get("body").getAsString());

        // 38.0,127.0 is one degree of latitude north of the app's fix, which is about 111.1 km.
        // The app must show that figure in a dialog.
        pPeer.send("38.0,127.0", "location", token(m_sDevice));
        assertTrue(CTestHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(pMain.getString(R.string.confirm_distance_check_km)), 5000));
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("111.1"));
        // The remaining points must drop below the earlier value within 5 s, which shows the check
        // was charged.
        assertTrue(CTestHost.waitUntil(() -> {
            try { return call(m_sDevice, "GET", "premium/availability", null).get("remainingPoints").getAsLong() < lPoints; }
            catch (Exception e) { return false; }
        }, 5000));

        // The body "declined" must produce the declined text instead of a distance.
        pPeer.send("declined", "location", token(m_sDevice));
        assertTrue(CTestHost.waitUntil(() -> textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(pMain.getString(R.string.confirm_declined_desc)), 5000));

        // The peer asks in turn. Accepting the dialog must send back the app's own location,
        // "37.0,127.0".
        pPeer.send(token(pPeer.m_sDevice), "confirm-distance", token(m_sDevice));
        assertTrue(CTestHost.waitUntil(() -> textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(pMain.getString(R.string.confirm_distance_desc)), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("37.0,127.0", pPeer.expect("location").get("body").getAsString());
        pPeer.close();
    }
}
