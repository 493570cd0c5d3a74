/*
 * Gson-filled reply holding points remaining, time remaining, a start time and a response code,
 * read only through getters. The same remaining-time and start-time pair appears in
 * CServiceAvailabilityResponse.
 */
package com.fenlelio.core.Service.Response.Shop;

import com.google.gson.annotations.SerializedName;

public class CShopTimeTokenResponse
{
    @SerializedName("pointsRemaining")
    long m_lPointsRemaining;
    @SerializedName("timeRemaining")
    long m_lTimeRemaining;
    @SerializedName("responseCode")
    int m_nResponseCode;
    @SerializedName("startTime")
    long m_lStartTime;

    public long getPointsRemaining() { return m_lPointsRemaining; }
    public long getTimeRemaining()
    {
        return m_lTimeRemaining;
    }
    public long getStartTime()
    {
        return m_lStartTime;
    }
    public int getResponseCode()
    {
        return m_nResponseCode;
    }
}
