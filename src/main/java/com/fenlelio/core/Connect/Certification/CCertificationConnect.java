/*
 * Sends a phone certification request for a device and relays the answer to a UI listener. create
 * stores the UI listener. request builds the request with the device id and phone number, then
 * enqueues it with the shared headers through a handler that is given this object. The handler
 * calls onSuccess or onFailure here, and each is forwarded unchanged to the UI listener.
 */
package com.fenlelio.core.Connect.Certification;

import com.fenlelio.core.Service.CChatServiceProvider;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.Service.Handler.Login.CCertificationHandler;
import com.fenlelio.core.Service.IChatService;
import com.fenlelio.core.Service.Request.Login.CCertificationRequest;

public class CCertificationConnect implements ICertificationListener
{
    private ICertificationUIListener m_pListener;

    /**
     * The listener is set only here, so instances meant to receive callbacks should come from
     * create rather than the bare constructor.
     */
    public static CCertificationConnect create(ICertificationUIListener pListener)
    {
        CCertificationConnect pConnect = new CCertificationConnect();
        pConnect.setListener(pListener);
        return pConnect;
    }

    public IChatService getChatService()
    {
        return CChatServiceProvider.getInstance();
    }

    private ICertificationUIListener getListener()
    {
        return m_pListener;
    }

    private void setListener(ICertificationUIListener pListener)
    {
        m_pListener = pListener;
    }

    public void request(String sDeviceID, String sPhoneNumber)
    {
        CCertificationHandler pHandler = new CCertificationHandler(this);
        CCertificationRequest pRequest = new CCertificationRequest();
        pRequest.setDeviceID(sDeviceID);
        pRequest.setPhoneNumber(sPhoneNumber);

        // enqueue runs the call asynchronously, so request returns before either callback fires.
        getChatService().certification(pRequest, CHeaderUtil.getHeaders()).enqueue(pHandler.getCertificationResponseHandler());
    }

    //------------------------------------------------------------------------------------------------------------------
    // override
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void onSuccess()
    {
        getListener().onSuccess();
    }

    @Override
    public void onFailure()
    {
        getListener().onFailure();
    }
}
