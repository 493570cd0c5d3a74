// Stand-in for the Pincrux offerwall SDK, which no registry here serves: remembers the user id
// given to init and opens the shared placeholder offerwall.
package com.pincrux.offerwall;

import android.app.Activity;
import android.content.Context;

import stub.offerwall.OfferwallStubActivity;

public class PincruxOfferwall {
    private static PincruxOfferwall sInstance;
    private String mUserId;

    private PincruxOfferwall() {
    }

    public static synchronized PincruxOfferwall getInstance() {
        if (sInstance == null) {
            sInstance = new PincruxOfferwall();
        }
        return sInstance;
    }

    public void init(Context context, String key, String userId) {
        mUserId = userId;
    }

    public void startPincruxOfferwallActivity(Activity activity) {
        OfferwallStubActivity.open(activity, "PINCRUX", mUserId);
    }
}
