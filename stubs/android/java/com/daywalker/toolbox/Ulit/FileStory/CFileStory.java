// Stand-in for the toolbox library's key-value store (the maker's helper library, not served by
// any registry): values live in the SharedPreferences named by getFileName().
package com.daywalker.toolbox.Ulit.FileStory;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class CFileStory
{
    private Context m_pContext;

    protected abstract String getFileName();

    protected void setContext(Context pContext)
    {
        m_pContext = pContext.getApplicationContext() != null ? pContext.getApplicationContext() : pContext;
    }

    private SharedPreferences getPreferences()
    {
        return m_pContext.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
    }

    protected void setBoolean(String sKey, boolean bValue)
    {
        getPreferences().edit().putBoolean(sKey, bValue).apply();
    }

    protected boolean isBoolean(String sKey)
    {
        return getPreferences().getBoolean(sKey, false);
    }
}
