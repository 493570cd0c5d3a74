/*
 * Wraps the Play Billing client as a process-wide singleton for one-time in-app products.
 * getBillingManager builds and connects a client for a context, with this object registered as the
 * purchase listener, and the connection callback records whether setup succeeded. Purchases pass
 * through onPurchasesUpdated to the purchase listener, whether they come from the billing flow or
 * are re-read from the cached owned list. Consume results pass through onConsumeResponse to the
 * consume listener. getBillingManager and both listener setters need to run before the other
 * methods, which use the client and the listeners directly.
 */
package com.fenlelio.core.Billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.daywalker.toolbox.Ulit.Result.CResultLog;
import com.fenlelio.core.Connect.Shop.IConsumeListener;
import com.fenlelio.core.Connect.Shop.IPurchaseListener;

import java.util.ArrayList;
import java.util.List;

public class CBillingManager implements PurchasesUpdatedListener, ConsumeResponseListener
{
    private static CBillingManager  m_pBillingManager;
    private BillingClient           m_pBillingClient;
    /**
     * Only the connection callbacks write this flag. It stays false until setup reports OK and
     * goes back to false on disconnect.
     */
    private Boolean                 m_bBillingConnected = false;

    private IPurchaseListener       m_pPurchaseListener;        // 구매
    private IConsumeListener        m_pConsumeListener;         // 소비성 구매

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static CBillingManager getInstance()
    {
        if (m_pBillingManager == null)
        {
            synchronized (CBillingManager.class)
            {
                if (m_pBillingManager == null)
                {
                    m_pBillingManager = new CBillingManager();
                }
            }
        }
        return m_pBillingManager;
    }

    /**
     * Each call replaces the shared instance's client with a new one built from pContext and
     * starts its connection. The method returns before setup finishes, so isBillingConnected can
     * still be false right after it.
     */
    public static CBillingManager getBillingManager(Context pContext)
    {
        CBillingManager pManager = getInstance();
        // The library requires enablePendingPurchases before build. setListener routes every
        // purchase update to onPurchasesUpdated on this object.
        pManager.m_pBillingClient = BillingClient.newBuilder(pContext).setListener(pManager).enablePendingPurchases().build();
        pManager.m_pBillingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                // A non-OK setup code leaves the flag as it was rather than setting it to false.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    CBillingManager.getInstance().setBillingConnected(true);
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                CBillingManager.getInstance().setBillingConnected(false);
            }
        });

        return pManager;
    }

    public void setBillingConnected(boolean bConnected)
    {
        m_bBillingConnected = bConnected;
    }

    public void setPurchaseListener(IPurchaseListener pListener)
    {
        m_pPurchaseListener = pListener;
    }

    public void setConsumeListener(IConsumeListener pListener)
    {
        m_pConsumeListener = pListener;
    }

    public Boolean isBillingConnected()
    {
        return m_bBillingConnected;
    }

    /**
     * Starts an asynchronous consume of the token and returns true at once. The actual outcome
     * arrives later in onConsumeResponse.
     */
    public Boolean isConsumePurchase(String sPurchaseToken)
    {
        // 소비성
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(sPurchaseToken).build();
        m_pBillingClient.consumeAsync(consumeParams, this);
        return true;
    }

    public void purchaseProduct(String sProductID, Activity pActivity)
    {
        // Owned purchases are first replayed through the purchase listener, and only then is the
        // new purchase started.
        processExistingPurchases();

        List<String> skuList = new ArrayList<>();
        skuList.add(sProductID);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();

        // Details are queried for this single product id. Only an OK response launches the
        // purchase screen, and the first returned detail is the one offered.
        m_pBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) ->
        {
            int nResponse = billingResult.getResponseCode();
            if (nResponse == BillingClient.BillingResponseCode.OK)
            {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0))
                        .build();
                nResponse = m_pBillingClient.launchBillingFlow(pActivity, flowParams).getResponseCode();
            }
        });
    }

    public void processExistingPurchases()
    {
        // queryPurchases reads the client's cached owned purchases synchronously. Passing them to
        // onPurchasesUpdated gives them the same handling as purchases that have just completed.
        Purchase.PurchasesResult pResult = m_pBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        onPurchasesUpdated(pResult.getBillingResult(), pResult.getPurchasesList());
    }

    /**
     * Acknowledges the purchase behind the token. The result code is only logged and is not
     * reported to any listener.
     */
    public void processExistingRefund(String sPurchaseToken)
    {
        String purchaseToken = sPurchaseToken;
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener()
        {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult)
            {
                CResultLog.Log("onAcknowledgePurchaseResponse : " + billingResult.getResponseCode());
            }
        };

        m_pBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    //------------------------------------------------------------------------------------------------------------------
    // override
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        // Only an OK result with a non-null list reaches the listener, one purchase at a time.
        // Cancelled or failed results produce no callback.
        int nResponseCode = billingResult.getResponseCode();
        if (nResponseCode == BillingClient.BillingResponseCode.OK)
        {
            if (purchases != null)
            {
                for (Purchase purchase : purchases)
                {
                    m_pPurchaseListener.handlePurchase(purchase);
                }
            }
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
    {
        // Non-OK consume results are not forwarded, so the consume listener hears only about
        // successful consumptions.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            m_pConsumeListener.handleConsume(purchaseToken);
        }
    }


}
