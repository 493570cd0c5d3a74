/*
 * Lazily created singleton holding the user's point balance and the current time-token window. The
 * window is a start time in milliseconds plus a remaining time in seconds. The shop connects
 * overwrite these values from server responses, and isTimeAvailable compares them with the device
 * clock.
 */
package com.fenlelio.core.Data.Premium;

/**
 *  Store data of and manage Premium Features of server
 */

public class CPremiumFeaturesData {

    /**
     * Member variable of Singleton
     */
    private static CPremiumFeaturesData m_pPremiumFeaturesData = null;

    /**
     * Member variable
     */
    long    m_lTimeRemaining=0;
    long    m_lPoints=0;
    long    m_lStartTime;

    /**
     * Constructor of Singleton
     */
    private CPremiumFeaturesData() {
    }


    /**
     * Getter variable
     */
    public static CPremiumFeaturesData getInstance() {
        if (m_pPremiumFeaturesData == null) {
            synchronized (CPremiumFeaturesData.class) {
                if (m_pPremiumFeaturesData == null) {
                    m_pPremiumFeaturesData = new CPremiumFeaturesData();
                }
            }
        }

        return m_pPremiumFeaturesData;
    }

    public long  getTimeRemaining() {
        return m_lTimeRemaining;
    }

    public long  getPoints() {
        return m_lPoints;
    }

    public long getStartTime() { return m_lStartTime; }

    /**
     * Setter variable
     */
    public void  setTimeRemaining(long timeRemaining) {
        m_lTimeRemaining =  timeRemaining;
    }

    public void  setPoints(long Points) {
        m_lPoints =  Points;
    }

    public void setStartTime(long startTime) {
        m_lStartTime = startTime;
    }

    public boolean isTimeAvailable() {
        // Example: start 1,000,000 ms and 60 s remaining gives true up to 1,060,000 ms and false
        // from 1,060,001. With the defaults of 0 and 0 it is false.
        return (long)(System.currentTimeMillis() - m_lStartTime - m_lTimeRemaining * 1000) <= 0;
    }
}
