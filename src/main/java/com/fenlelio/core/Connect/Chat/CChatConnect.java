/*
 * Starts and cancels chat matching on the chat service, optionally filtered by a distance product
 * and a gender product. connectRadius and connectGender turn a UI choice into a product ID, keep
 * it on the instance, and check premium time or points before calling connect. connect adds the
 * current location and sends the request asynchronously. A CConnectHandler bound to this instance
 * reports back through onSuccess, which refreshes premium availability and then tells the UI
 * listener. Both kept product IDs are shared by connectRadius and connectGender, so the order of
 * those calls decides which filters are sent while premium time is available.
 */
package com.fenlelio.core.Connect.Chat;

import com.fenlelio.core.Connect.PremiumService.CPremiumServiceConnect;
import com.fenlelio.core.Data.Location.CLocationData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesConfigData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesData;
import com.fenlelio.core.Service.CChatServiceProvider;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.Service.Handler.Chat.CConnectHandler;
import com.fenlelio.core.Service.IChatService;
import com.fenlelio.core.Service.Request.Chat.CConnectRequest;

public class CChatConnect implements IChatConnectListener {

    private IChatService m_pChatService = CChatServiceProvider.getInstance();

    private IChatConnectUIListener m_pListener;

    /**
     * Product IDs last chosen through connectGender and connectRadius, where null means no filter;
     * "random" clears only its own ID and leaves the other.
     */
    private String m_pCurrentGenderProductID;
    private String m_pCurrentRadiusProductID;

    /**
     * onSuccess checks the listener for null, but connectRadius and connectGender call
     * onInsufficientPoints on it without a check.
     */
    public CChatConnect(IChatConnectUIListener listener) {
        m_pListener = listener;
    }

    public IChatService getChatService() {
        return m_pChatService;
    }

    private IChatConnectUIListener getListener() {
        return m_pListener;
    }

    /**
     * Either product ID may be null and is passed to the request as no filter; the result arrives
     * later on the handler's callback, not as a return value.
     */
    public void connect(String productIdRadius, String productIdGender) {
        CConnectHandler connectHandler = new CConnectHandler(this);
        CConnectRequest connectRequest = new CConnectRequest();

        connectRequest.setDistanceFilter(productIdRadius);
        connectRequest.setGenderFilter(productIdGender);

        // Set Location Information.
        connectRequest.setLat(CLocationData.getInstance().getLat());
        connectRequest.setLon(CLocationData.getInstance().getLon());

        getChatService().connectRequest(connectRequest, CHeaderUtil.getHeaders()).enqueue(connectHandler.getConnectResponseCallback());
    }

    /**
     * "random" clears the kept radius and connects without any filter or points check. Otherwise
     * the radius product ID is kept on this instance, so a later connectGender call can still
     * send it.
     */
    public void connectRadius(String pRadius) {

        // pRadius must not be null, because equals is called on it.
        if (pRadius.equals("random")) {
            m_pCurrentRadiusProductID = null;
            connect(null, null);
        } else {
            m_pCurrentRadiusProductID = CPremiumFeaturesConfigData.getInstance().getProductIdForRadius(pRadius);
            // The points cost of the chosen distance product is only compared with the balance
            // when no premium time is available.
            long lPointsRequired = CPremiumFeaturesConfigData.getInstance().getDistanceConfig().get(m_pCurrentRadiusProductID).getPointsRequired();

            // With premium time both kept IDs are sent, so an earlier gender choice stays active;
            // paying with points sends the radius alone. Example: gender chosen first, then radius
            // with no time left and enough points, sends only the radius.
            if (CPremiumFeaturesData.getInstance().isTimeAvailable()) {
                connect(m_pCurrentRadiusProductID, m_pCurrentGenderProductID);
            } else if (CPremiumFeaturesData.getInstance().getPoints() >= lPointsRequired) {
                connect(m_pCurrentRadiusProductID, null);
            } else {
                // Nothing is sent, and the kept radius ID stays set for a later connectGender
                // call.
                getListener().onInsufficientPoints();
            }
        }
    }

    /**
     * Mirrors connectRadius for the gender filter: "random" clears the kept gender ID, premium
     * time sends both kept IDs, and a points-only connect sends gender alone.
     */
    public void connectGender(String pGender) {

        if (pGender.equals("random")) {
            m_pCurrentGenderProductID = null;
            connect(null, null);
        } else {
            m_pCurrentGenderProductID = CPremiumFeaturesConfigData.getInstance().getProductIdForGender(pGender);
            long lPointsRequired = CPremiumFeaturesConfigData.getInstance().getGenderConfig().get(m_pCurrentGenderProductID).getPointsRequired();

            if (CPremiumFeaturesData.getInstance().isTimeAvailable()) {
                connect(m_pCurrentRadiusProductID, m_pCurrentGenderProductID);
            } else if (CPremiumFeaturesData.getInstance().getPoints() >= lPointsRequired) {
                connect(null, m_pCurrentGenderProductID);
            } else {
                getListener().onInsufficientPoints();
            }
        }
    }

    /**
     * Maps both choices to product IDs and connects at once, with no premium time or points check
     * and no change to the kept IDs; a null choice becomes a null filter.
     */
    public void connectFilters(String pRadius, String pGender) {

        String strRadiusProductID = (pRadius != null) ? CPremiumFeaturesConfigData.getInstance().getProductIdForRadius(pRadius) : null;
        String strGenderProductID = (pGender != null) ? CPremiumFeaturesConfigData.getInstance().getProductIdForGender(pGender) : null;

        connect(strRadiusProductID, strGenderProductID);
    }

    /**
     * The disconnect request reuses the connect response callback of a new CConnectHandler.
     */
    public void cancel() {
        CConnectHandler connectHandler = new CConnectHandler(this);

        getChatService().disconnect(CHeaderUtil.getHeaders()).enqueue(connectHandler.getConnectResponseCallback());
    }

    /**
     * Connect handler callback: starts a new availability request so the premium time and points
     * in CPremiumFeaturesData are refreshed, then notifies the UI listener if one was given.
     */
    public void onSuccess() {

        CPremiumServiceConnect premiumServiceConnect = new CPremiumServiceConnect();
        premiumServiceConnect.getPremiumServiceAvailability();

        if (getListener() != null)
            getListener().onConnectSuccess();
    }

    /**
     * Disconnect results change nothing on this instance.
     */
    public void onDisconnectSuccess() {

    }
}
