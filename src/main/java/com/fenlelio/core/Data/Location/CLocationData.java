package com.fenlelio.core.Data.Location;

/**
 * Lazily created singleton holding the last known latitude and longitude. Both read 0.0 until set.
 * Only getInstance is synchronized; the getters and setters are not.
 */
public class CLocationData {

    /**
    * Member variable of Singleton
    */
    private static CLocationData m_pLocationData;

    /**
     * Member variable
     */
    Double      m_dbLat = 0.0;
    Double      m_dbLon = 0.0;

    /**
     * Constructor of Singleton
     */
    private CLocationData() {
    }

    public static synchronized CLocationData getInstance() {
        if (m_pLocationData == null) {
            m_pLocationData = new CLocationData();
        }
        return m_pLocationData;
    }

    /**
     * Getter variable
     * @return
     */
    public Double getLat() {
        return m_dbLat;
    }
    public Double getLon() { return m_dbLon; }


    /**
     * Setter variable
     * @param aLat
     */
    public void setLat(Double aLat) {
        m_dbLat = aLat;
    }
    public void setLon(Double aLon) {
        m_dbLon = aLon;
    }
}
