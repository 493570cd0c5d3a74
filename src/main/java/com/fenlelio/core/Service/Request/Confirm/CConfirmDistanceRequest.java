/*
 * Body for a distance confirmation: a product id plus coordinates, which Gson serializes under the
 * keys productId, lat and lon.
 */
package com.fenlelio.core.Service.Request.Confirm;

import com.google.gson.annotations.SerializedName;

public class CConfirmDistanceRequest
{
    @SerializedName("productId")
    String m_pProductId;
    @SerializedName("lat")
    Double m_dbLat;
    @SerializedName("lon")
    Double m_dbLon;

    public void setProductId(String s) { this.m_pProductId = s; }
    public void setLat(Double d) { this.m_dbLat = d; }
    public void setLon(Double d) { this.m_dbLon = d; }
}
