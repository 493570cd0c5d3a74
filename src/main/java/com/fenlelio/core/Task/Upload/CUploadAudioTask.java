/*
 * Uploads a local audio file in two steps. A GET to the upload endpoint returns a target "url" and
 * an "objectId", and the file is then PUT to that URL. On success, onPostExecute sends a chat
 * message carrying the object id and the type "audio" to PEER; on failure it only logs the error.
 * Every exception inside doInBackground is caught and returned as an error result, so the task
 * never throws. params[0] must be an absolute path to the file.
 */
package com.fenlelio.core.Task.Upload;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.github.bassaer.chatmessageview.models.Message;
import com.github.bassaer.chatmessageview.views.ChatView;
import com.fenlelio.core.Activity.Main.CMainActivity;
import com.fenlelio.core.Data.App.CAppMetaData;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.Task.Result.CAsyncTaskResult;
import com.fenlelio.core.XMPP.CXMPPService;
import com.fenlelio.core.XMPP.Model.CChatMessage;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class CUploadAudioTask extends AsyncTask<String, Void, CAsyncTaskResult<String>> {
    private Context m_pContext;
    private Message m_pMessage;
    private ChatView m_pChatView;

    /**
     * Resolved once, at class load, from the base URL that CAppMetaData gives at that point.
     */
    private static final String OUR_SERVER_URL = CAppMetaData.getBaseURL() + "upload/url";
    private static final int NETWORK_TIMEOUT = 60;

    public CUploadAudioTask(Context p_pContext, Message p_pMessage, ChatView p_pChatView) {
        this.m_pContext = p_pContext;
        this.m_pMessage = p_pMessage;
        this.m_pChatView = p_pChatView;
    }

    private Context getContext() {
        return this.m_pContext;
    }

    protected CAsyncTaskResult<String> doInBackground(String... params) {
        try {
            // A new client is built per run, with 60-second connect, read and write timeouts and
            // both https and http allowed.
            OkHttpClient pHttpClient = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(

                            ConnectionSpec.MODERN_TLS,
                            ConnectionSpec.CLEARTEXT))
                    .connectTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
                    .build();
            // No query string is sent. The server picks the target URL and the object id.
            Request pRequest = new Request.Builder()
                    .url(OUR_SERVER_URL)
                    .get()
                    .addHeader(CHeaderUtil.USER_TOKEN, CHeaderUtil.getHeaders().get(CHeaderUtil.USER_TOKEN))
                    .addHeader(CHeaderUtil.APP_ID, CHeaderUtil.getHeaders().get(CHeaderUtil.APP_ID))
                    .addHeader(CHeaderUtil.SIGNATURES, CHeaderUtil.getHeaders().get(CHeaderUtil.SIGNATURES))
                    .build();
            Response pResponse = pHttpClient.newCall(pRequest).execute();
            if (!pResponse.isSuccessful()) {
                pResponse.close();
                return new CAsyncTaskResult<>(new Exception("Get URL Response Code : " + pResponse.code()));
            }

            // string() reads and closes the body. getString throws if "url" is absent, and that
            // ends in an error result.
            String pResponseString = pResponse.body().string();
            JSONObject pResponseObj = new JSONObject(pResponseString);
            String pUrl = pResponseObj.getString("url");

            String localFilePath = params[0];

            // The file is streamed from disk as the PUT body. A missing file fails during execute
            // and ends in the catch.
            Request pPutRequest = new Request.Builder()
                    .url(pUrl)
                    .put(RequestBody.create(MediaType.parse("audio/MPA"), new File(localFilePath)))
                    .build();
            // The PUT reuses the same client but sends none of the app headers that the GET
            // carried.
            Response pPutResponse = pHttpClient.newCall(pPutRequest).execute();
            // Only the status is read, so the body is closed at once.
            pPutResponse.close();
            if (!pPutResponse.isSuccessful()) {
                return new CAsyncTaskResult<>(new Exception("Upload File Response Code : " + pPutResponse.code()));
            }
            // The object id is read from the first response only after the PUT succeeds. If the
            // key is missing, getString throws and the task reports an error.
            return new CAsyncTaskResult<>(pResponseObj.getString("objectId"));
        } catch (Exception e) {
            return new CAsyncTaskResult<>(e);
        }
    }

    protected void onPostExecute(CAsyncTaskResult<String> pResponse) {
        super.onPostExecute(pResponse);
        if (pResponse.getError() != null) {
            Log.e("UPLOAD_TASK", "UploadTask Failed", pResponse.getError());
        } else {
            // A success result always holds a string here, because getString either returns a
            // value or throws.
            CChatMessage pChatMessage = new CChatMessage(pResponse.getResult(), "audio");
            CXMPPService.getClient().sendMessage(pChatMessage, CAppMetaData.PEER);
        }
    }
}
