/*
 * Result callbacks for posting a question, success or error.
 */
package com.fenlelio.core.Connect.Inquiry;

public interface IPostQuestionListener {
    public void postQuestionSuccess();
    public void postQuestionError();
}
