/*
 * Holds app-wide static state: app state, chat peer, filter defaults, XMPP flag and the context
 * used to read resources. initializeApp writes the app id, user token and key-hash signature into
 * the shared header map that the service calls send. getBaseURL, getAppID and getUserID read
 * resources through the stored context. setContext must therefore run before them and before
 * initializeApp, which calls getAppID().
 */
package com.fenlelio.core.Data.App;

import android.content.Context;

import com.daywalker.toolbox.Ulit.Device.CDeviceInfo;
import com.fenlelio.core.R;
import com.fenlelio.core.Service.CHeaderUtil;

import java.util.Currency;
import java.util.Locale;

public class CAppMetaData {

    private static Context  m_pContext;

    public static String APP_STATE;                 //App State
    public static String PEER;                      //peer name to chat to
    /**
     * Fixed to the Korean locale's currency symbol and computed once when the class loads.
     */
    public static String CURRENCY_SYMBOL = Currency.getInstance(Locale.KOREA).getSymbol(); //Currency Unit

    public static String GENDER_FILTER = "random";  // Gender filter default value

    public static String RADIUS_FILTER = "random";  // Distance filter default value

    public static boolean IS_XMPP_CONNECTED;

    public static void initializeApp(Context pContext) {
        CHeaderUtil.getHeaders().put(CHeaderUtil.APP_ID, pContext.getString(R.string.app_id));
        // Same value as getUserID(): device id, an underscore, then the app id read through the
        // stored context rather than pContext.
        CHeaderUtil.getHeaders().put(CHeaderUtil.USER_TOKEN, CDeviceInfo.getDeviceUniqueID(pContext) + "_" + getAppID());

        CHeaderUtil.getHeaders().put(CHeaderUtil.SIGNATURES, CDeviceInfo.getAppKeyHash(pContext));
    }


    public static synchronized Context getContext() {
        return m_pContext;
    }

    public static synchronized String getBaseURL() {
        return getContext().getString(R.string.base_url);
    }

    public static synchronized String getAppID() { return getContext().getString(R.string.app_id); }

    public static synchronized String getUserID() { return CDeviceInfo.getDeviceUniqueID(getContext()) + "_" + getAppID(); }

    public static synchronized void setContext(Context pContext) {
        m_pContext = pContext;
    }

}
