/*
 * Fetches premium feature data from the chat service and stores it in shared singletons.
 * getPremiumServiceAvailability and getPremiumServiceConfig each send an asynchronous request
 * through a new handler bound to this instance. That handler calls handleAvailability or
 * receivePremiumServiceConfig, which copy the response into CPremiumFeaturesData or
 * CPremiumFeaturesConfigData and then notify the optional UI listener. confirmDistance sends the
 * current location with the confirm-distance product ID taken from the stored config.
 */
package com.fenlelio.core.Connect.PremiumService;

import com.fenlelio.core.Data.Location.CLocationData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesConfigData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesData;
import com.fenlelio.core.Service.CChatServiceProvider;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.Service.Handler.Confirm.CConfirmDistanceHandler;
import com.fenlelio.core.Service.Handler.Confirm.IConfirmDistanceListener;
import com.fenlelio.core.Service.Handler.Premium.CPremiumServiceAvailabilityHandler;
import com.fenlelio.core.Service.Handler.Premium.CPremiumServiceConfigHandler;
import com.fenlelio.core.Service.Handler.Premium.IPremiumServiceAvailabilityListener;
import com.fenlelio.core.Service.Handler.Premium.IPremiumServiceConfigListener;
import com.fenlelio.core.Service.IChatService;
import com.fenlelio.core.Service.Request.Confirm.CConfirmDistanceRequest;
import com.fenlelio.core.Service.Response.Premium.CServiceAvailabilityResponse;
import com.fenlelio.core.Service.Response.Premium.CServiceConfigResponse;
import com.fenlelio.core.Service.Response.Shop.CConfirmDistanceResponse;

public class CPremiumServiceConnect implements IPremiumServiceConfigListener, IPremiumServiceAvailabilityListener, IConfirmDistanceListener {

    private IChatService m_pChatService;
    /**
     * Optional; both notifying methods check it for null, so an instance without setListener only
     * updates the shared data.
     */
    public IPremiumServiceUIListener m_pPremiumServiceUIListener;

    private IChatService getChatService() {
        if(m_pChatService == null) {
            m_pChatService = CChatServiceProvider.getInstance();
        }
        return m_pChatService;
    }

    public void getPremiumServiceAvailability() {
        CPremiumServiceAvailabilityHandler serviceAvailabilityHandler = new CPremiumServiceAvailabilityHandler(this);

        getChatService().getPremiumAvailability(CHeaderUtil.getHeaders()).enqueue(serviceAvailabilityHandler.getServiceAvailabilityResponseCallback());
    }

    public void getPremiumServiceConfig() {
        CPremiumServiceConfigHandler serviceConfigHandler = new CPremiumServiceConfigHandler(this);

        getChatService().getPremiumConfig(CHeaderUtil.getHeaders()).enqueue(serviceConfigHandler.getServiceConfigResponseCallback());
    }

    private IPremiumServiceUIListener getListener() {
        return m_pPremiumServiceUIListener;
    }

    public void setListener(IPremiumServiceUIListener pListener) {
        this.m_pPremiumServiceUIListener = pListener;
    }

    /**
     * Coordinates come from CLocationData, and the product ID comes from config stored by
     * receivePremiumServiceConfig, so config has to be received first.
     */
    public void confirmDistance(Double pLatitude, Double pLongitude ) {
        CConfirmDistanceHandler confirmDistanceHandler = new CConfirmDistanceHandler(this);
        CConfirmDistanceRequest confirmDistanceRequest = new CConfirmDistanceRequest();

        confirmDistanceRequest.setLat(CLocationData.getInstance().getLat());
        confirmDistanceRequest.setLon(CLocationData.getInstance().getLon());
        confirmDistanceRequest.setProductId(CPremiumFeaturesConfigData.getInstance().getConfirmDistanceConfig().getProductId());

        getChatService().confirmDistance(confirmDistanceRequest, CHeaderUtil.getHeaders()).enqueue(confirmDistanceHandler.getConfirmDistanceResponseCallback());
    }

    public void receivePremiumServiceConfig(CServiceConfigResponse pServiceConfigResponse) {
        CPremiumFeaturesConfigData config = CPremiumFeaturesConfigData.getInstance();

        // A null response keeps the earlier config but still notifies the listener; otherwise
        // points and time token configs are stored in the response's sorted form.
        if(pServiceConfigResponse != null) {
            config.setPointsConfig(pServiceConfigResponse.getSortedPointsConfig());
            config.setConfirmDistanceConfig(pServiceConfigResponse.getConfirmDistanceConfig());
            config.setGenderConfig(pServiceConfigResponse.getGenderConfig());
            config.setDistanceConfig(pServiceConfigResponse.getDistanceConfig());
            config.setTimeTokenConfig(pServiceConfigResponse.getSortedTimeTokenConfig());
        }

        if(getListener() != null)
            getListener().processConfigReceived();
    }

    public void handleAvailability(CServiceAvailabilityResponse pServiceAvailabilityResponse) {
        CPremiumFeaturesData features = CPremiumFeaturesData.getInstance();

        // A null response keeps the old values; otherwise points, start time and remaining time
        // are replaced together, and CChatConnect's premium checks read them through
        // CPremiumFeaturesData.
        if(pServiceAvailabilityResponse != null) {
            features.setPoints(pServiceAvailabilityResponse.getRemainingPoints());
            features.setStartTime(pServiceAvailabilityResponse.getStartTime());
            features.setTimeRemaining(pServiceAvailabilityResponse.getTimeRemaining());
        }

        if(getListener() != null)
            getListener().processAvailabilityReceived();
    }

    /**
     * Confirm-distance results and both failure callbacks leave stored data and the listener
     * unchanged.
     */
    public void confirmDistanceSuccess(CConfirmDistanceResponse pResponse) {
    }

    public void confirmDistanceFailure() {
    }

    public void handleAvailabilityError() {

    }

    public void receivePremiumServiceConfigFailure() {

    }


}
