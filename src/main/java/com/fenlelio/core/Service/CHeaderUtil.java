/*
 * Holds one static header map shared by every caller, plus the header key names used to fill it.
 */
package com.fenlelio.core.Service;

import java.util.HashMap;
import java.util.Map;

public class CHeaderUtil
{
    // Variables - Objects
    public static Map<String, String> m_pHeaders = new HashMap<>();

    // Variables - Final
    public static final String APP_ID           = "app_id";
    public static final String USER_TOKEN       = "user_token";
    public static final String USER_SECRET      = "user_secret";
    public static final String SIGNATURES       = "signatures";

    /**
     * Returns the shared map itself, so entries put by one caller are seen by every other caller.
     */
    public static Map<String, String> getHeaders()
    {
        return m_pHeaders;
    }
}
