/*
 * Gson-filled read-only snapshot of remaining points, remaining time and a start time. All three
 * are primitive longs, so a missing key reads as 0.
 */
package com.fenlelio.core.Service.Response.Premium;

import com.google.gson.annotations.SerializedName;

public class CServiceAvailabilityResponse
{
    @SerializedName("remainingPoints")
    long m_lRemainingPoints;
    @SerializedName("timeRemaining")
    long m_lTimeRemaining;
    @SerializedName("startTime")
    long m_lStartTime;

    public long getRemainingPoints()
    {
        return m_lRemainingPoints;
    }

    public long getTimeRemaining() { return m_lTimeRemaining; }

    public long getStartTime()
    {
        return m_lStartTime;
    }
}
