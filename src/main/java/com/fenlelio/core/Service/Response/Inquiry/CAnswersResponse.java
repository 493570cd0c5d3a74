/*
 * Read-only response model that Gson fills from a questionAnswer array. Each array element becomes
 * a nested entry holding a question, an answer and a last-update time.
 */
package com.fenlelio.core.Service.Response.Inquiry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CAnswersResponse
{
    public static class CQuestionAnswer
    {
        @SerializedName("lastUpdateTime")
        long m_lLastUpdateTime;
        @SerializedName("question")
        String m_pQuestion;
        @SerializedName("answer")
        String m_pAnswer;

        public String getQuestion()
        {
            return m_pQuestion;
        }

        public String getAnswer()
        {
            return m_pAnswer;
        }

        public long getLastUpdateTime()
        {
            return m_lLastUpdateTime;
        }
    }

    /**
     * Stays null when the JSON has no questionAnswer key, so callers must check it before
     * iterating.
     */
    @SerializedName("questionAnswer")
    List<CQuestionAnswer> m_pQuestionAnswer;

    public List<CQuestionAnswer> getQuestionAnswer()
    {
        return m_pQuestionAnswer;
    }
}
