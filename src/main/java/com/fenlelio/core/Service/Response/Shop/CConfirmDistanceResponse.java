/*
 * Response holding a response code, a distance and the points remaining. Unlike the other
 * responses here it also has setters, so code can build or adjust one as well as receive it from
 * Gson.
 */
package com.fenlelio.core.Service.Response.Shop;

import com.google.gson.annotations.SerializedName;

public class CConfirmDistanceResponse
{
    @SerializedName("responseCode")
    int m_nResponseCode;
    /**
     * The JSON key is capitalised "Distance", unlike its camelCase neighbours, and Gson matches
     * keys case-sensitively.
     */
    @SerializedName("Distance")
    long m_lDistance;
    @SerializedName("pointsRemaining")
    long m_lPointsRemaining;

    public int getResponseCode()
    {
        return m_nResponseCode;
    }
    public long getDistance()
    {
        return m_lDistance;
    }
    public long getPointsRemaining()
    {
        return m_lPointsRemaining;
    }
    public void setResponseCode(int p_nResponseCode) { m_nResponseCode = p_nResponseCode; }
    public void setDistance(long p_nDistance) { m_lDistance = p_nDistance; }
    public void setPointsRemaining(long p_nPointsRemaining) { m_lPointsRemaining = p_nPointsRemaining; }
}
