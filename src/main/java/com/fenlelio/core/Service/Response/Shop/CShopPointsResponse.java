/*
 * Read-only reply that Gson fills with a response code, a remaining-points count, a purchase token
 * and a product id. The numbers default to 0 and the strings to null when their keys are absent.
 */
package com.fenlelio.core.Service.Response.Shop;

import com.google.gson.annotations.SerializedName;

public class CShopPointsResponse
{
    @SerializedName("responseCode")
    int m_nResponseCode;
    @SerializedName("remainingPoints")
    long m_lRemainingPoints;
    @SerializedName("purchaseToken")
    String m_pPurchaseToken;
    @SerializedName("productId")
    String m_pProductId;

    public int getResponseCode()
    {
        return m_nResponseCode;
    }
    public long getRemainingPoints()
    {
        return m_lRemainingPoints;
    }
    public String getPurchaseToken()
    {
        return m_pPurchaseToken;
    }
    public String getProductId()
    {
        return m_pProductId;
    }
}
