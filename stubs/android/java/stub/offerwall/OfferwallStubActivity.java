// Placeholder for the offerwall screens of the ad SDKs that no registry here serves (AppAll, TNK,
// IVE, FLEX, Pincrux, NAS, Adsync): each stand-in's "show/open" call starts this activity, which
// only shows which offerwall was opened (extra "offerwall") and for which user (extra "userId").
package stub.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class OfferwallStubActivity extends Activity {
    public static final String EXTRA_OFFERWALL = "offerwall";
    public static final String EXTRA_USER_ID = "userId";

    /** Starts the placeholder for the named offerwall. */
    public static void open(Context from, String offerwall, String userId) {
        Intent intent = new Intent(from, OfferwallStubActivity.class)
                .putExtra(EXTRA_OFFERWALL, offerwall)
                .putExtra(EXTRA_USER_ID, userId);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setTextSize(18);
        text.setText("Offerwall stand-in: " + getIntent().getStringExtra(EXTRA_OFFERWALL)
                + "\nuser: " + getIntent().getStringExtra(EXTRA_USER_ID));
        setContentView(text);
    }
}
