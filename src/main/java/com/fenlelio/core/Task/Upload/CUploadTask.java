/*
 * Uploads a JPEG from the app's files directory. It first asks the upload endpoint for a target
 * "url" and an "objectId", then PUTs the file there. On success, onPostExecute calls
 * sendImageDownload on the main activity with the object id, then sends the id to PEER as an
 * "image" chat message, in that order; failures are only logged. Exceptions in doInBackground are
 * returned as error results, never thrown.
 */
package com.fenlelio.core.Task.Upload;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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

public class CUploadTask extends AsyncTask<String, Void, CAsyncTaskResult<String>> {
    private Context m_pContext;

    private static final String OUR_SERVER_URL = CAppMetaData.getBaseURL() + "upload/url";
    private static final int NETWORK_TIMEOUT = 60;

    public CUploadTask(Context p_pContext) {
        this.m_pContext = p_pContext;
    }

    private Context getContext() {
        return this.m_pContext;
    }

    protected CAsyncTaskResult<String> doInBackground(String... params) {
        try {
            // A new client is built on each run, with 60-second timeouts and both https and http
            // allowed.
            OkHttpClient pHttpClient = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(

                            ConnectionSpec.MODERN_TLS,
                            ConnectionSpec.CLEARTEXT))
                    .connectTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
                    .build();
            // The three headers come from CHeaderUtil.getHeaders(), which is called once per
            // header.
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

            // string() consumes and closes the body. A missing "url" makes getString throw, which
            // becomes an error result.
            String pResponseString = pResponse.body().string();
            JSONObject pResponseObj = new JSONObject(pResponseString);
            String pUrl = pResponseObj.getString("url");

            // params[0] is a name relative to the files directory, not a full path. For example,
            // "p.jpg" becomes "<filesDir>/p.jpg".
            String localFilePath = params[0];

            Request pPutRequest = new Request.Builder()
                    .url(pUrl)
                    .put(RequestBody.create(MediaType.parse("image/jpeg"), new File(String.format("%s/%s", getContext().getFilesDir(), localFilePath))))
                    .build();
            Response pPutResponse = pHttpClient.newCall(pPutRequest).execute();
            // Only the status is read, so the body is closed at once.
            pPutResponse.close();
            if (!pPutResponse.isSuccessful()) {
                return new CAsyncTaskResult<>(new Exception("Upload File Response Code : " + pPutResponse.code()));
            }
            // "objectId" is read only after the PUT succeeds. If it is absent, getString throws
            // and the task reports an error.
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
            ((CMainActivity)getContext()).sendImageDownload(pResponse.getResult());
            CChatMessage pChatMessage = new CChatMessage(pResponse.getResult(), "image");
            CXMPPService.getClient().sendMessage(pChatMessage, CAppMetaData.PEER);
        }
    }
}
