// Stand-in for the toolbox library's image helper (the maker's helper library, not served by any
// registry).
package com.daywalker.toolbox.Ulit.Result;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class CResultImage
{
    public static Drawable getDrawable(Context pContext, int nResourceID)
    {
        return ContextCompat.getDrawable(pContext, nResourceID);
    }
}
