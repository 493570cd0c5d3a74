// Stand-in for the toolbox library's text helpers (the maker's helper library, not served by any
// registry).
package com.daywalker.toolbox.Ulit.Result;

import android.text.Html;
import android.text.Spanned;

public class CResultText
{
    public static boolean isBlankText(String sText)
    {
        return sText == null || sText.trim().isEmpty();
    }

    public static Spanned getHtmlText(String sHtml)
    {
        return Html.fromHtml(sHtml, Html.FROM_HTML_MODE_LEGACY);
    }
}
