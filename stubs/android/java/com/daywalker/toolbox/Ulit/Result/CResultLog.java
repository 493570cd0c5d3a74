// Stand-in for the toolbox library's logger (the maker's helper library, not served by any
// registry): writes to the Android log under the app's package name.
package com.daywalker.toolbox.Ulit.Result;

import android.content.Context;
import android.util.Log;

public class CResultLog
{
    private static String m_sTag = "CResultLog";

    public static void init(Context pContext)
    {
        m_sTag = pContext.getPackageName();
    }

    public static void Log(String sMessage)
    {
        Log.d(m_sTag, String.valueOf(sMessage));
    }
}
