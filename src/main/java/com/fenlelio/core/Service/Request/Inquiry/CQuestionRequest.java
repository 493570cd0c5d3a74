/*
 * Body carrying one inquiry question, which Gson serializes under the key question.
 */
package com.fenlelio.core.Service.Request.Inquiry;

import com.google.gson.annotations.SerializedName;

public class CQuestionRequest
{
    @SerializedName("question")
    String m_pQuestion;

    public CQuestionRequest() { }

    public void setQuestion(String msg) { this.m_pQuestion = msg; }
}
