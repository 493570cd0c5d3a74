// Stand-in for the TNK factory ad SDK, which no registry here serves: remembers the user name and
// opens the shared placeholder offerwall.
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

import stub.offerwall.OfferwallStubActivity;

public class TnkSession {
    private static String sUserName;

    private TnkSession() {
    }

    /** Nothing to start without a network; kept for the caller's form. */
    public static void applicationStarted(Context context) {
    }

    public static void setUserName(Context context, String userName) {
        sUserName = userName;
    }

    public static void showAdList(Activity activity) {
        OfferwallStubActivity.open(activity, "TNK", sUserName);
    }
}
