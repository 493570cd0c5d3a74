/*
 * Asks the server for a download URL for an object id, decodes the image found there, and
 * re-encodes it as <id>.jpg in the app's files directory. On the UI thread it then shows the image
 * through the main activity, passing along the send flag from the constructor. doInBackground
 * never throws: each failure becomes an error result, which onPostExecute only logs. params[0] is
 * the object id. params[1] decides whether anything is shown.
 */
package com.fenlelio.core.Task.Download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CDownloadTask extends AsyncTask<String, Void, CAsyncTaskResult<String>> {
    private Context m_pContext;
    /**
     * Not used by the download itself; it is only passed to showDownloadedImage.
     */
    private boolean m_bSend;
    private static final String OUR_SERVER_URL = CAppMetaData.getBaseURL() + "download/url";
    private static final int NETWORK_TIMEOUT = 60;

    public CDownloadTask(Context p_pContext, boolean p_bSend) {
        this.m_pContext = p_pContext;
        this.m_bSend = p_bSend;
    }

    private Context getContext() {
        return this.m_pContext;
    }

    private boolean isSend() {
        return this.m_bSend;
    }

    /**
     * Rejects a path whose canonical form lies outside the base directory. The trailing separator
     * stops a sibling directory with a longer name from matching. For the id "../x", the path
     * resolves above the files directory and an IOException is thrown.
     */
    private static void checkInsideDir(File pBaseDir, String pPath) throws IOException {
        String pBase = pBaseDir.getCanonicalPath() + File.separator;
        if (!new File(pPath).getCanonicalPath().startsWith(pBase)) {
            throw new IOException("Invalid object id");
        }
    }

    protected CAsyncTaskResult<String> doInBackground(String... params) {
        try {
            // A new client is built per run, with 60-second timeouts and both TLS and cleartext
            // connections allowed.
            OkHttpClient pHttpClient = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(

                            ConnectionSpec.MODERN_TLS,
                            ConnectionSpec.CLEARTEXT))
                    .connectTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
                    .build();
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

            // string() consumes and closes the body. A missing "url" key makes getString throw,
            // which the catch turns into an error result.
            String pResponseString = pResponse.body().string();
            JSONObject pResponseObj = new JSONObject(pResponseString);
            String pUrl = pResponseObj.getString("url");

            String pPath = String.format("%s/%s.jpg", getContext().getFilesDir(), params[0]);
            checkInsideDir(getContext().getFilesDir(), pPath);

            Bitmap pBitmap;
            // The image is fetched with java.net.URL, outside the OkHttp client, so no headers or
            // client timeouts apply.
            try (InputStream pInputStream = new URL(pUrl).openStream()) {
                // decodeStream returns null for data it cannot decode. compress then throws a
                // NullPointerException, which comes back as an error result.
                pBitmap = BitmapFactory.decodeStream(pInputStream);
            }
            try (FileOutputStream pOutputStream = new FileOutputStream(pPath)) {
                // The image is re-encoded as JPEG at quality 100, so the saved file is not a byte
                // copy of the download.
                pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, pOutputStream);
            }

            // When params[1] equals PEER, the remote URL is returned, not the local path.
            // Otherwise result and error are both null, and nothing is shown.
            if (CAppMetaData.PEER.equals(params[1])) {
                return new CAsyncTaskResult<>(pUrl);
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
            // The Context must be a CMainActivity here, or the cast throws.
            CMainActivity pMainActivity = (CMainActivity)getContext();
            pMainActivity.showDownloadedImage(pResponse.getResult(), isSend());
        }
    }
}
