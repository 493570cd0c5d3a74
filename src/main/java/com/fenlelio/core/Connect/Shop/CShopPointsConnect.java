/*
 * Turns a store purchase of points into a server-side credit. The constructor registers this
 * object on the shared billing manager as both its purchase and its consume listener. buyPoints
 * starts the store flow, and the billing manager later calls handlePurchase. That call copies the
 * purchase fields into a request and sends it asynchronously. On success the server's balance is
 * stored and the purchase is consumed by its token, and handleConsume then notifies the caller's
 * listener. setListener must be called before a consume completes, since getListener() is used
 * without a null check.
 */
package com.fenlelio.core.Connect.Shop;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.fenlelio.core.Billing.CBillingManager;
import com.fenlelio.core.Billing.IBillingManagerListener;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesData;
import com.fenlelio.core.Service.CChatServiceProvider;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.Service.Handler.Shop.CShopPointsHandler;
import com.fenlelio.core.Service.Handler.Shop.IShopPointsListener;
import com.fenlelio.core.Service.IChatService;
import com.fenlelio.core.Service.Request.Shop.CShopPointsRequest;
import com.fenlelio.core.Service.Response.Shop.CShopPointsResponse;

public class CShopPointsConnect implements IPurchaseListener, IShopPointsListener, IConsumeListener {

    /**
     * member variable
     */
    private IChatService        m_pChatService;
    private IBillingManagerListener m_pListener;
    /**
     * Shared billing manager singleton; the constructor registers this object on it, so store
     * callbacks arrive here.
     */
    private CBillingManager m_pBillingManager = CBillingManager.getInstance();

    /**
     * getter variable
     */
    private IBillingManagerListener getListener() {
        return m_pListener;
    }

    private IChatService getChatService() {
        return m_pChatService;
    }

    /**
     * setter variable
     * @param pListener
     */
    public void setListener(IBillingManagerListener pListener) {
        this.m_pListener = pListener;
    }


    /**
     * Constructor
     */
    public CShopPointsConnect() {
        m_pBillingManager.setPurchaseListener(this);
        m_pBillingManager.setConsumeListener(this);
        m_pChatService = CChatServiceProvider.getInstance();
    }

    /**
     * Initiate purchase from CBillingManager(Google Billing)
     * @param strProductId
     * @param activity
     */
    public void buyPoints(String strProductId, Activity activity) {
        m_pBillingManager.purchaseProduct(strProductId, activity);
    }

    /**
     * Handle purchase result from Google Billing
     * and send the purchase data to the server
     * @param pPurchase
     */
    @Override
    public void handlePurchase(Purchase pPurchase) {
        CShopPointsHandler pShopPointsHandler = new CShopPointsHandler(this);
        CShopPointsRequest pRequest = new CShopPointsRequest();
        pRequest.setOrderId(pPurchase.getOrderId());
        // Only the first product id of the purchase is sent.
        pRequest.setProductId(pPurchase.getSkus().get(0));
        pRequest.setPurchaseTime(pPurchase.getPurchaseTime());
        pRequest.setSignature(pPurchase.getSignature());
        pRequest.setPurchaseToken(pPurchase.getPurchaseToken());
        pRequest.setPurchaseData(pPurchase.getOriginalJson());

        // Asynchronous: the handler built above routes the server result back to the
        // handleShopPoints* methods of this object.
        getChatService().shopPoints(pRequest, CHeaderUtil.getHeaders()).enqueue(pShopPointsHandler.getShopPointsResponseCallback());
    }

    @Override
    public void handleShopPointsSuccessResponse(CShopPointsResponse pShopPointsResponse){
        // Handling response from service
        // update points in data
        CPremiumFeaturesData pPremiumFeaturesData = CPremiumFeaturesData.getInstance();
        // Replaces the local balance with the server's figure rather than adding to it.
        pPremiumFeaturesData.setPoints(pShopPointsResponse.getRemainingPoints());

        // The purchase is consumed only after the server has credited the points, using the token
        // the server returns; completion arrives in handleConsume.
        m_pBillingManager.isConsumePurchase(pShopPointsResponse.getPurchaseToken());

    }

    @Override
    public void handleShopPointsFailed(String orderId){
        // Server rejected the purchase, hand it to the billing manager as a refund
        m_pBillingManager.processExistingRefund(orderId);
    }

    @Override
    public void handleShopPointsError(){
        // nothing to do
    }

    @Override
    public void handleShopPointsInvalidOrderResponse(){
        // nothing to do
    }

    @Override
    public void handleShopPointsUnAuthorizedResponse(){
        // nothing to do
    }

    @Override
    public void handleConsume(String purchaseToken){
        // Throws NullPointerException if setListener was never called.
        getListener().consumePoints();
    }
}
