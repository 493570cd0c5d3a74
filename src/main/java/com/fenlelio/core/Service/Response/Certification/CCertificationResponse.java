/*
 * Gson-filled response exposing one integer code, which the constructor starts at 0, so a reply
 * without responseCode reads as 0.
 */
package com.fenlelio.core.Service.Response.Certification;

import com.google.gson.annotations.SerializedName;

public class CCertificationResponse
{
    public int getResponseCode()
    {
        return m_nResponseCode;
    }

    @SerializedName("responseCode")
    int m_nResponseCode;

    public CCertificationResponse()
    {
        m_nResponseCode = 0;
    }
}
