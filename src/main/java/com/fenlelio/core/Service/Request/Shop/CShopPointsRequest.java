/*
 * Write-only request body. Callers fill a product id, signature, order id, purchase token, raw
 * purchase data and purchase time through setters, and Gson serializes each field under the key in
 * its @SerializedName. There are no getters, so the object is only built and sent.
 */
package com.fenlelio.core.Service.Request.Shop;

import com.google.gson.annotations.SerializedName;

public class CShopPointsRequest
{
    @SerializedName("productId")
    String m_pProductId;
    @SerializedName("signature")
    String m_pSignature;
    @SerializedName("orderId")
    String m_pOrderId;
    @SerializedName("purchaseToken")
    String m_pPurchaseToken;
    @SerializedName("purchaseData")
    String m_pPurchaseData;
    /**
     * Boxed Long rather than long, so a purchase time that was never set stays null instead of
     * reading as 0.
     */
    @SerializedName("purchaseTime")
    Long m_pPurchaseTime;

    public void setProductId(String p_pProductId)
    {
        m_pProductId = p_pProductId;
    }
    public void setSignature(String p_pSignature) { m_pSignature = p_pSignature; }

    public void setOrderId(String p_pOrderId)
    {
        m_pOrderId = p_pOrderId;
    }

    public void setPurchaseToken(String p_pPurchaseToken) { m_pPurchaseToken = p_pPurchaseToken; }

    public void setPurchaseData(String p_pPurchaseData)
    {
        m_pPurchaseData = p_pPurchaseData;
    }

    public void setPurchaseTime(Long p_pPurchaseTime) { m_pPurchaseTime = p_pPurchaseTime; }
}
