/*
 * Hands fetched answers from CInquiryConnect to its caller.
 */
package com.fenlelio.core.Connect.Inquiry;

import com.fenlelio.core.Service.Response.Inquiry.CAnswersResponse;

public interface IInquiryConnectListener {
    public void receivedAnswers(CAnswersResponse pResponse);
}
