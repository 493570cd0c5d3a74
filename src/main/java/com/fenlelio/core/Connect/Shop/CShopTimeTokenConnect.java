/*
 * Spends stored points on a time token through the server. isBuyTimeToken looks up the product's
 * point price in CPremiumFeaturesConfigData and compares it with the balance in
 * CPremiumFeaturesData. Only when the balance is enough does it send an asynchronous request. The
 * success callback writes the server's points, remaining time and start time back into
 * CPremiumFeaturesData and then tells the listener. setListener must be called first, because
 * every outcome is reported through getListener() without a null check.
 */
package com.fenlelio.core.Connect.Shop;

import com.fenlelio.core.Data.Premium.CPremiumFeaturesConfigData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesData;
import com.fenlelio.core.Service.CChatServiceProvider;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.Service.Handler.Shop.CShopTimeTokenHandler;
import com.fenlelio.core.Service.Handler.Shop.IShopTimeTokenListener;
import com.fenlelio.core.Service.IChatService;
import com.fenlelio.core.Service.Request.Shop.CShopTimeTokenRequest;
import com.fenlelio.core.Service.Response.Shop.CShopTimeTokenResponse;

public class CShopTimeTokenConnect implements IShopTimeTokenListener {

    /**
     * member variable
     */
    private IShopTimeTokenConnectListener m_pListener;
    private IChatService                  m_pChatService;

    /**
     * getter variable
     */
    private IShopTimeTokenConnectListener getListener() {
        return m_pListener;
    }

    private IChatService getChatService() {
        return m_pChatService;
    }

    /**
     * setter variable
     * @param pListener
     */
    public void setListener(IShopTimeTokenConnectListener pListener) {
        this.m_pListener = pListener;
    }


    /**
     * Constructor
     */
    public CShopTimeTokenConnect() {
        m_pChatService = CChatServiceProvider.getInstance();
    }


    /**
     * Buy a time token with points, if enough points are available
     * @param strProductId
     */
    public boolean isBuyTimeToken(String strProductId) {
        // An id missing from the time-token config gives null here and throws
        // NullPointerException.
        long nPointsRequired = CPremiumFeaturesConfigData.getInstance().getTimeTokenConfig().get(strProductId).getPointsRequired();
        long nPointsAvailable = CPremiumFeaturesData.getInstance().getPoints();

        // Example: price 100, balance 80 means the listener gets insufficientPoints, false is
        // returned and nothing is sent; with a balance of 100 the request goes out.
        if (nPointsRequired > nPointsAvailable) {
            getListener().insufficientPoints();
            return false;
        }

        CShopTimeTokenHandler      pShopTimeTokenHandler = new CShopTimeTokenHandler(this);
        CShopTimeTokenRequest      pRequest = new CShopTimeTokenRequest();

        pRequest.setProductId(strProductId);

        getChatService().shopTimeToken(pRequest, CHeaderUtil.getHeaders()).enqueue(pShopTimeTokenHandler.getShopTimeTokenResponseCallback());

        // True means only that the request was queued; the outcome arrives later through the
        // callbacks below.
        return true;
    }

    /**
     * Handle time token purchase response from service
     * @param pShopTimeTokenResponse
     */
    @Override
    public void shopTimeTokenSuccess(CShopTimeTokenResponse pShopTimeTokenResponse) {

        long nTimeRemaining = pShopTimeTokenResponse.getTimeRemaining();
        long nPointsRemaining = pShopTimeTokenResponse.getPointsRemaining();
        long nStartTime = pShopTimeTokenResponse.getStartTime();

        CPremiumFeaturesData pPremiumFeaturesData = CPremiumFeaturesData.getInstance();
        // All three values are overwritten with the server's numbers;
        // CPremiumFeaturesData.isTimeAvailable reads the start time and remaining time.
        pPremiumFeaturesData.setPoints(nPointsRemaining);
        pPremiumFeaturesData.setTimeRemaining(nTimeRemaining);
        pPremiumFeaturesData.setStartTime(nStartTime);

        getListener().timeTokenBuySuccess();
    }

    @Override
    public void shopTimeTokenError(){
        // A service error reaches the listener as insufficientPoints; this class does not call
        // timeTokenBuyFailed.
        getListener().insufficientPoints();
    }

    @Override
    public void shopTimeTokenInsufficientPoints(){
        // nothing to do
    }

    @Override
    public void shopTimeTokenUnAuthorized(){
        // nothing to do
    }

}
