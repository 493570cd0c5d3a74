// Stand-in for the AppAll (kyad) offerwall SDK, which no registry here serves: checks the key and
// user id given to initOfferWall, reports the status to a listener context (-2 blank key,
// -1 blank user id, 0 success), and opens the shared placeholder offerwall once initialised.
package com.kyad.adlibrary;

import android.app.Activity;
import android.content.Context;

import stub.offerwall.OfferwallStubActivity;

public class AppAllOfferwallSDK {
    public interface AppAllOfferwallSDKListener {
        void AppAllOfferwallSDKCallback(int statusCode);
    }

    private static AppAllOfferwallSDK sInstance;
    private String mUserId;

    private AppAllOfferwallSDK() {
    }

    public static synchronized AppAllOfferwallSDK getInstance() {
        if (sInstance == null) {
            sInstance = new AppAllOfferwallSDK();
        }
        return sInstance;
    }

    public void initOfferWall(Context context, String key, String userId) {
        int status = isBlank(key) ? -2 : isBlank(userId) ? -1 : 0;
        mUserId = status == 0 ? userId : null;
        if (context instanceof AppAllOfferwallSDKListener) {
            ((AppAllOfferwallSDKListener) context).AppAllOfferwallSDKCallback(status);
        }
    }

    /** Opens the placeholder offerwall; false if initOfferWall has not succeeded. */
    public boolean showAppAllOfferwall(Activity activity) {
        if (mUserId == null) {
            return false;
        }
        OfferwallStubActivity.open(activity, "APP_ALL", mUserId);
        return true;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
