/*
 * Outcomes CShopTimeTokenConnect reports to its caller after a time-token purchase attempt.
 */
package com.fenlelio.core.Connect.Shop;

/**
 *  Shop Time Token interface
 */

public interface IShopTimeTokenConnectListener {

    public void timeTokenBuySuccess();
    public void timeTokenBuyFailed();
    public void insufficientPoints();
}
