/*
 * Asks the server for a download URL for an object id, saves the audio behind it as <id>.m4a in
 * the app's files directory, and then passes the saved path to the main activity. doInBackground
 * never throws: each failure is wrapped in a CAsyncTaskResult, and onPostExecute only logs it.
 * params[0] is the object id and params[1] decides whether the path is passed on. The Context must
 * be a CMainActivity whenever a path is returned.
 */
package com.fenlelio.core.Task.Download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenlelio.core.Activity.Main.CMainActivity;
import com.fenlelio.core.Data.App.CAppMetaData;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.Task.Result.CAsyncTaskResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CDownloadAudioTask extends AsyncTask<String, Void, CAsyncTaskResult<String>> {
    private Context m_pContext;
    /**
     * Built once, when the class loads, from the base URL that CAppMetaData returns at that
     * moment.
     */
    private static final String OUR_SERVER_URL = CAppMetaData.getBaseURL() + "download/url";
    /**
     * Seconds, applied separately to connect, read and write.
     */
    private static final int NETWORK_TIMEOUT = 60;

    public CDownloadAudioTask(Context p_pContext) {
        this.m_pContext = p_pContext;
    }

    private Context getContext() {
        return this.m_pContext;
    }

    /**
     * Rejects a path whose canonical form lies outside the base directory. The appended separator
     * stops a sibling such as "files2" from passing as inside "files". For the id "../x", the path
     * resolves to the parent's x.m4a, so an IOException is thrown.
     */
    private static void checkInsideDir(File pBaseDir, String pPath) throws IOException {
        String pBase = pBaseDir.getCanonicalPath() + File.separator;
        if (!new File(pPath).getCanonicalPath().startsWith(pBase)) {
            throw new IOException("Invalid object id");
        }
    }

    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        // Copies in chunks of up to 1024 bytes until read returns -1. Neither stream is closed
        // here.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    protected CAsyncTaskResult<String> doInBackground(String... params) {
        try {
            // A new client is built on each run. MODERN_TLS together with CLEARTEXT accepts both
            // https and http URLs.
            OkHttpClient pHttpClient = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(

                            ConnectionSpec.MODERN_TLS,
                            ConnectionSpec.CLEARTEXT))
                    .connectTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
                    .build();
            // The object id goes into the query string as given.
            Request pRequest = new Request.Builder()
                    .url(OUR_SERVER_URL + "?objectId=" + params[0])
                    .get()
                    .addHeader(CHeaderUtil.APP_ID, CHeaderUtil.getHeaders().get(CHeaderUtil.APP_ID))
                    .addHeader(CHeaderUtil.SIGNATURES, CHeaderUtil.getHeaders().get(CHeaderUtil.SIGNATURES))
                    .addHeader(CHeaderUtil.USER_TOKEN, CHeaderUtil.getHeaders().get(CHeaderUtil.USER_TOKEN))
                    .build();
            Response pResponse = pHttpClient.newCall(pRequest).execute();
            if (!pResponse.isSuccessful()) {
                pResponse.close();
                return new CAsyncTaskResult<>(new Exception("Get URL Response Code : " + pResponse.code()));
            }

            // string() reads and closes the body. getString throws if "url" is missing, and the
            // catch turns that into an error result.
            String pResponseString = pResponse.body().string();
            JSONObject pResponseObj = new JSONObject(pResponseString);
            String pUrl = pResponseObj.getString("url");

            String pPath = String.format("%s/%s.m4a", getContext().getFilesDir(), params[0]);
            checkInsideDir(getContext().getFilesDir(), pPath);

            // The returned URL is opened with java.net.URL, so the headers and timeouts set on the
            // OkHttp client do not apply to this fetch.
            try (InputStream pInputStream = new URL(pUrl).openStream(); FileOutputStream pOutputStream = new FileOutputStream(pPath)) {
                copyStream(pInputStream, pOutputStream);
            }

            // The path is returned only when params[1] equals PEER. Otherwise both result and
            // error stay null, and onPostExecute does nothing. A missing params[1] throws and
            // comes back as an error.
            if (CAppMetaData.PEER.equals(params[1])) {
                return new CAsyncTaskResult<>(pPath);
            } else {
                return new CAsyncTaskResult<>(null);
            }
        } catch (Exception e) {
            return new CAsyncTaskResult<>(e);
        }
    }

    protected void onPostExecute(CAsyncTaskResult<String> pResponse) {
        super.onPostExecute(pResponse);
        if (pResponse.getError() != null) {
            Log.e("UPLOAD_TASK", "UploadTask Failed", pResponse.getError());
        } else if (pResponse.getResult() != null) {
            // The cast fails with ClassCastException unless the Context is a CMainActivity.
            CMainActivity pMainActivity = (CMainActivity)getContext();
            pMainActivity.showDownloadedAudio(pResponse.getResult());
        }
    }
}
