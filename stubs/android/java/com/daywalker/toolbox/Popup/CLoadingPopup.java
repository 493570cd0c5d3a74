// Stand-in for the toolbox library's loading popup (the maker's helper library, not served by any
// registry): one spinner dialog shown by start() and closed by stop().
package com.daywalker.toolbox.Popup;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

public class CLoadingPopup
{
    private static Dialog m_pDialog;

    public static void start(Activity pActivity)
    {
        stop();
        m_pDialog = new Dialog(pActivity);
        m_pDialog.setContentView(new ProgressBar(pActivity));
        m_pDialog.setCancelable(false);
        m_pDialog.show();
    }

    public static void stop()
    {
        if (m_pDialog != null)
        {
            if (m_pDialog.isShowing())
            {
                m_pDialog.dismiss();
            }
            m_pDialog = null;
        }
    }
}
