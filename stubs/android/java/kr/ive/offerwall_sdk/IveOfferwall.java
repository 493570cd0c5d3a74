// Stand-in for the IVE offerwall SDK, which no registry here serves: opens the shared placeholder
// offerwall for a user.
package kr.ive.offerwall_sdk;

import android.app.Activity;

import stub.offerwall.OfferwallStubActivity;

public class IveOfferwall {
    private IveOfferwall() {
    }

    public static class UserData {
        final String mUserId;

        public UserData(String userId) {
            mUserId = userId;
        }
    }

    public static void openActivity(Activity activity, UserData userData, IveOfferwallStyle style) {
        String name = style != null && style.mType != null ? "IVE (" + style.mType + ")" : "IVE";
        OfferwallStubActivity.open(activity, name, userData != null ? userData.mUserId : null);
    }
}
