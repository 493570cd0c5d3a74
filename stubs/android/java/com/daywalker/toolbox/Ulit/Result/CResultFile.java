// Stand-in for the toolbox library's file helper (the maker's helper library, not served by any
// registry): reads a raw resource as UTF-8 text.
package com.daywalker.toolbox.Ulit.Result;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class CResultFile
{
    public static String getFileText(Context pContext, int nRawID)
    {
        try (InputStream pInput = pContext.getResources().openRawResource(nRawID))
        {
            ByteArrayOutputStream pOutput = new ByteArrayOutputStream();
            byte[] pBuffer = new byte[4096];
            int nRead;
            while ((nRead = pInput.read(pBuffer)) != -1)
            {
                pOutput.write(pBuffer, 0, nRead);
            }
            return pOutput.toString(StandardCharsets.UTF_8.name());
        }
        catch (IOException e)
        {
            return "";
        }
    }
}
