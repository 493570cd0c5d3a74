/*
 * Sends a check-phone-number request that carries only the device id, and relays the result to the
 * UI listener given at construction. The handler created in request receives this object and calls
 * one of its two callbacks. Both callbacks forward to the UI listener unchanged.
 */
package com.fenlelio.core.Connect.Certification;

import com.fenlelio.core.Service.CChatServiceProvider;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.Service.Handler.Login.CCheckPhoneNumberHandler;
import com.fenlelio.core.Service.IChatService;
import com.fenlelio.core.Service.Request.Login.CCheckPhoneNumberRequest;

public class CCheckPhoneNumberConnect implements ICheckPhoneNumberListener
{
    private ICheckPhoneNumberUIListener m_pListener;

    public CCheckPhoneNumberConnect(ICheckPhoneNumberUIListener pListener)
    {
        m_pListener = pListener;
    }

    private IChatService getChatService()
    {
        return CChatServiceProvider.getInstance();
    }

    public void request(String sDeviceID)
    {
        CCheckPhoneNumberHandler pHandler = new CCheckPhoneNumberHandler(this);
        CCheckPhoneNumberRequest pRequest = new CCheckPhoneNumberRequest();
        pRequest.setDeviceID(sDeviceID);

        // Enqueued asynchronously with the shared headers, so request returns before any callback
        // runs.
        getChatService().checkPhoneNumber(pRequest, CHeaderUtil.getHeaders()).enqueue(pHandler.getCheckPhoneNumberResponseCallback());
    }

    //------------------------------------------------------------------------------------------------------------------
    // override
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCheckPhoneNumberSuccess()
    {
        m_pListener.onCheckPhoneNumberSuccess();
    }

    @Override
    public void onCheckPhoneNumberFailure()
    {
        m_pListener.onCheckPhoneNumberFailure();
    }
}
