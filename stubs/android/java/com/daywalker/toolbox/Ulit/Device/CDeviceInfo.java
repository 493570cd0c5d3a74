// Stand-in for the toolbox library's device info (the maker's helper library, not served by any
// registry): a stable device id and the app's signing-certificate hash, both never null.
package com.daywalker.toolbox.Ulit.Device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.UUID;

public class CDeviceInfo
{
    // ANDROID_ID, or an id made once and kept in the app's preferences where the device has none.
    public static String getDeviceUniqueID(Context pContext)
    {
        String sID = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (sID == null || sID.isEmpty())
        {
            var pPrefs = pContext.getSharedPreferences("DEVICE_INFO", Context.MODE_PRIVATE);
            sID = pPrefs.getString("ID", null);
            if (sID == null)
            {
                sID = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                pPrefs.edit().putString("ID", sID).commit();
            }
        }
        return sID;
    }

    // Base64 of the SHA-1 of each signing certificate, joined by ","; empty when there is none.
    public static String getAppKeyHash(Context pContext)
    {
        StringBuilder pHash = new StringBuilder();
        try
        {
            Signature[] pSignatures = pContext.getPackageManager()
                    .getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (pSignatures != null)
            {
                for (Signature pSignature : pSignatures)
                {
                    MessageDigest pDigest = MessageDigest.getInstance("SHA");
                    pDigest.update(pSignature.toByteArray());
                    if (pHash.length() > 0)
                    {
                        pHash.append(',');
                    }
                    pHash.append(Base64.encodeToString(pDigest.digest(), Base64.NO_WRAP));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return pHash.toString();
    }
}
