// Stand-in for the NAS wall (nextapps) offerwall SDK, which no registry here serves: opens the
// shared placeholder offerwall.
package com.nextapps.naswall;

import android.app.Activity;
import android.content.Context;

import stub.offerwall.OfferwallStubActivity;

public class NASWall {
    private NASWall() {
    }

    /** Nothing to set up without a network; kept for the caller's form. */
    public static void init(Context context, boolean testMode) {
    }

    public static void open(Activity activity, String userId) {
        OfferwallStubActivity.open(activity, "NAS", userId);
    }
}
