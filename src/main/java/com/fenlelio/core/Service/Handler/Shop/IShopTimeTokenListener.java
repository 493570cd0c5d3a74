/*
 * Receives a time-token purchase outcome; CShopTimeTokenHandler calls at most one of these per
 * reply.
 */
package com.fenlelio.core.Service.Handler.Shop;

import com.fenlelio.core.Service.Response.Shop.CShopTimeTokenResponse;

public interface IShopTimeTokenListener
{
    void shopTimeTokenSuccess(CShopTimeTokenResponse response);
    void shopTimeTokenUnAuthorized();
    void shopTimeTokenInsufficientPoints();
    void shopTimeTokenError();
}
