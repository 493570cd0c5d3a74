// Stand-in for the FLEX platform offerwall SDK, which no registry here serves: opens the shared
// placeholder offerwall.
package net.flexplatform.sdk;

import android.app.Activity;

import stub.offerwall.OfferwallStubActivity;

public class FlexTools {
    private FlexTools() {
    }

    public static void FlexAdList(Activity activity, String apiKey, String userId, String orientation) {
        OfferwallStubActivity.open(activity, "FLEX", userId);
    }
}
