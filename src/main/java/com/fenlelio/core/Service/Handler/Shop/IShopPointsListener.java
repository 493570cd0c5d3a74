/*
 * Receives the outcome of a points purchase; CShopPointsHandler calls at most one of these methods
 * per reply it handles.
 */
package com.fenlelio.core.Service.Handler.Shop;

import com.fenlelio.core.Service.Response.Shop.CShopPointsResponse;

public interface IShopPointsListener
{
    void handleShopPointsSuccessResponse(CShopPointsResponse response);
    void handleShopPointsError();
    void handleShopPointsFailed(String purchaseToken);
    void handleShopPointsUnAuthorizedResponse();
    void handleShopPointsInvalidOrderResponse();
}
