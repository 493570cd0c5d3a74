/*
 * Request body that Gson writes as JSON under the keys productId, lat and lon. Values arrive only
 * through the setters, and the boxed Doubles stay null until set.
 */
package com.fenlelio.core.Service.Request.Shop;

import com.google.gson.annotations.SerializedName;

public class CConfirmDistanceRequest
{
    @SerializedName("productId")
    String m_pProductId;
    @SerializedName("lat")
    Double m_dbLat;
    @SerializedName("lon")
    Double m_dbLon;

    public void setProductId(String p_pProductId)
    {
        m_pProductId = p_pProductId;
    }

    public void setLat(Double p_dbLat)
    {
        m_dbLat = p_dbLat;
    }

    public void setLon(Double p_dbLon)
    {
        m_dbLon = p_dbLon;
    }
}
