/*
 * Receives the token of a purchase after the billing manager consumes it.
 */
package com.fenlelio.core.Connect.Shop;

/**
 *  Consume Result interface
 */

public interface IConsumeListener {

    public void handleConsume(String purchaseToken);
}
