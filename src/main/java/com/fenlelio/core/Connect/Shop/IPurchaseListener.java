/*
 * Receives a completed store Purchase so it can be reported to the server.
 */
package com.fenlelio.core.Connect.Shop;

import com.android.billingclient.api.Purchase;

/**
 *  Purchase Result interface
 */

public interface IPurchaseListener {

    public void handlePurchase(Purchase pPurchase);
}
