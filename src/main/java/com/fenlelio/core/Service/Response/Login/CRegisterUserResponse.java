/*
 * Gson-filled response holding a secret, a gender string and an integer response code, read only
 * through getters. The strings stay null when their keys are absent.
 */
package com.fenlelio.core.Service.Response.Login;

import com.google.gson.annotations.SerializedName;

public class CRegisterUserResponse
{
    @SerializedName("secret")
    String m_pSecret;
    @SerializedName("gender")
    String m_pGender;
    @SerializedName("responseCode")
    int m_nResponseCode;

    public String getGender()
    {
        return m_pGender;
    }

    public String getSecret()
    {
        return m_pSecret;
    }

    public int getResponseCode()
    {
        return m_nResponseCode;
    }
}
