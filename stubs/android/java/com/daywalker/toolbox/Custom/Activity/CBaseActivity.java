// Stand-in for the toolbox library's base activity (the maker's helper library, not served by any
// registry): inflates getResourceID(), calls create(), and offers the toasts, delayed finish,
// double back key and intent helpers that the app's activities call.
package com.daywalker.toolbox.Custom.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public abstract class CBaseActivity extends AppCompatActivity implements View.OnClickListener
{
    private static final long DELAY_FINISH_MS = 300;
    private static final long DOUBLE_BACK_MS = 2000;

    private long m_lBackPressedTime;

    protected abstract int getResourceID();

    protected abstract void create();

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getTitleText() == null)
        {
            setContentView(getResourceID());
        }
        else
        {
            setContentView(createTitleLayout());
        }
        create();
    }

    // A title bar (back image and title) above the screen's own layout.
    private View createTitleLayout()
    {
        LinearLayout pRoot = new LinearLayout(this);
        pRoot.setOrientation(LinearLayout.VERTICAL);

        LinearLayout pTitleBar = new LinearLayout(this);
        pTitleBar.setGravity(Gravity.CENTER_VERTICAL);
        pTitleBar.setPadding(16, 16, 16, 16);

        if (getBackImageResource() != 0)
        {
            ImageView pBackImageView = new ImageView(this);
            pBackImageView.setImageResource(getBackImageResource());
            pBackImageView.setOnClickListener(view -> finish());
            pTitleBar.addView(pBackImageView);
        }

        TextView pTitleTextView = new TextView(this);
        pTitleTextView.setText(getTitleText());
        pTitleTextView.setTextSize(20);
        pTitleTextView.setPadding(24, 0, 0, 0);
        pTitleBar.addView(pTitleTextView);

        pRoot.addView(pTitleBar);
        getLayoutInflater().inflate(getResourceID(), pRoot, true);
        return pRoot;
    }

    protected String getTitleText()
    {
        return null;
    }

    protected int getBackImageResource()
    {
        return 0;
    }

    protected boolean isDoubleBackKey()
    {
        return false;
    }

    @Override public void onClick(View view)
    {
    }

    @Override public void onBackPressed()
    {
        if (!isDoubleBackKey())
        {
            super.onBackPressed();
            return;
        }

        long lNow = System.currentTimeMillis();
        if (lNow - m_lBackPressedTime < DOUBLE_BACK_MS)
        {
            finish();
        }
        else
        {
            m_lBackPressedTime = lNow;
            showToastMessage("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.");
        }
    }

    public void showToastMessage(String sMessage)
    {
        Toast.makeText(this, sMessage, Toast.LENGTH_SHORT).show();
    }

    protected void delayFinish()
    {
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, DELAY_FINISH_MS);
    }

    public static Intent getIntent(Context pContext, Class<?> pClass)
    {
        Intent pIntent = new Intent(pContext, pClass);
        if (!(pContext instanceof android.app.Activity))
        {
            pIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return pIntent;
    }

    public static void showMoveActivity(Context pContext, Class<?> pClass)
    {
        pContext.startActivity(getIntent(pContext, pClass));
    }
}
