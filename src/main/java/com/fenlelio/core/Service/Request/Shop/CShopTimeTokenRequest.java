/*
 * Request body whose only content is a product id, serialized by Gson under the key productId.
 */
package com.fenlelio.core.Service.Request.Shop;

import com.google.gson.annotations.SerializedName;

public class CShopTimeTokenRequest
{
    @SerializedName("productId")
    String m_pProductId;

    public void setProductId(String p_pProductId)
    {
        m_pProductId = p_pProductId;
    }
}
