/*
 * Request body for a chat connect call; Gson writes each field under its SerializedName key. Lat
 * and lon are boxed Doubles, so unset coordinates stay null rather than 0.0.
 */
package com.fenlelio.core.Service.Request.Chat;

import com.google.gson.annotations.SerializedName;

public class CConnectRequest
{
    @SerializedName("distanceFilter")
    String m_pDistanceFilter;
    @SerializedName("genderFilter")
    String m_pGenderFilter;
    @SerializedName("lat")
    Double m_dbLat;
    @SerializedName("lon")
    Double m_dbLon;

    public void setDistanceFilter(String s) { this.m_pDistanceFilter = s; }
    public void setGenderFilter(String s) { this.m_pGenderFilter = s; }
    public void setLat(Double d) { this.m_dbLat = d; }
    public void setLon(Double d) { this.m_dbLon = d; }
}
