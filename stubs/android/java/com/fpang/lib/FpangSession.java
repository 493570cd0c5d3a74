// Stand-in for the Adsync (fpang) offerwall SDK, which no registry here serves: remembers the user
// id and opens the shared placeholder offerwall.
package com.fpang.lib;

import android.app.Activity;
import android.content.Context;

import stub.offerwall.OfferwallStubActivity;

public class FpangSession {
    private static String sUserId;

    private FpangSession() {
    }

    public static void setDebug(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void setMarket(String market) {
    }

    public static void showAdsyncList(Activity activity) {
        OfferwallStubActivity.open(activity, "AD_SYNC", sUserId);
    }
}
