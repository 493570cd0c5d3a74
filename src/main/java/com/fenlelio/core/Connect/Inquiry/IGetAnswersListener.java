/*
 * Result callbacks for an answers fetch, with the response on success.
 */
package com.fenlelio.core.Connect.Inquiry;

import com.fenlelio.core.Service.Response.Inquiry.CAnswersResponse;

public interface IGetAnswersListener {
    public void getAnswersSuccess(CAnswersResponse pResponse);
    public void getAnswersFailure();
}
