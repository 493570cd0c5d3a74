// Stand-in for the OH_POINT (ohc freecharge) offerwall SDK, which no registry here serves: the
// activity the app starts with extras "uId" and optionally "etc2"; it only says what it is.
package com.ohc.freecharge;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OhcInitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String etc2 = getIntent().getStringExtra("etc2");
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setTextSize(18);
        text.setText("OH_POINT offerwall stand-in\nuser: " + getIntent().getStringExtra("uId")
                + (etc2 != null ? "\netc2: " + etc2 : ""));
        setContentView(text);
    }
}
