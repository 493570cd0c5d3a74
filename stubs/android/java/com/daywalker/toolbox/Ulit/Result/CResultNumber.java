// Stand-in for the toolbox library's number formatter (the maker's helper library, not served by
// any registry): groups thousands, e.g. 12345 gives "12,345".
package com.daywalker.toolbox.Ulit.Result;

import java.text.DecimalFormat;

public class CResultNumber
{
    public static String getNumber(int nNumber)
    {
        return new DecimalFormat("#,##0").format(nNumber);
    }

    // A numeric string is grouped the same way; anything else is returned as it is.
    public static String getNumber(String sNumber)
    {
        try
        {
            return new DecimalFormat("#,##0").format(Long.parseLong(sNumber.trim()));
        }
        catch (NumberFormatException | NullPointerException e)
        {
            return sNumber;
        }
    }
}
