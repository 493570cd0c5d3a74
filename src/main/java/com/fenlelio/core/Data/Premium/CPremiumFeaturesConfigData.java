/*
 * Lazily created singleton holding the server's premium product configuration: maps keyed by
 * product id for points, distance, gender and time tokens, plus one confirm-distance config. The
 * shop code reads prices from it, as CShopTimeTokenConnect does with the time-token map. Setters
 * store the given map object itself, so later changes by the caller show here and null makes the
 * getters return null. The two getProductIdFor methods scan a map for a matching description and
 * return the first key found.
 */
package com.fenlelio.core.Data.Premium;

import com.fenlelio.core.Service.Response.Premium.CServiceConfigResponse.CConfirmDistanceConfig;
import com.fenlelio.core.Service.Response.Premium.CServiceConfigResponse.CDistanceConfig;
import com.fenlelio.core.Service.Response.Premium.CServiceConfigResponse.CGenderConfig;
import com.fenlelio.core.Service.Response.Premium.CServiceConfigResponse.CPointConfig;
import com.fenlelio.core.Service.Response.Premium.CServiceConfigResponse.CTimeTokenConfig;

import java.util.HashMap;
import java.util.Map;

/**
 *  Store data of and manage Premium Features of server
 */

public class CPremiumFeaturesConfigData {

    /**
     * Member variable of Singleton
     */
    private static CPremiumFeaturesConfigData m_pPremiumFeaturesConfigData;

    /**
     * Member variable
     */
    Map<String, CPointConfig> m_pPointsConfig = new HashMap<>
            ();
    Map<String, CDistanceConfig> m_pDistanceConfig = new HashMap<>
            ();
    Map<String, CGenderConfig> m_pGenderConfig = new HashMap<>
            ();
    Map<String, CTimeTokenConfig> m_pTimeTokenConfig = new HashMap<>
            ();
    CConfirmDistanceConfig         m_pConfirmDistanceConfig = new CConfirmDistanceConfig();


    /**
     * Constructor of Singleton
     */
    private CPremiumFeaturesConfigData() {
    }


    /**
     * Getter of Singleton
     * @return
     */
    public static synchronized CPremiumFeaturesConfigData getInstance() {
        if (m_pPremiumFeaturesConfigData == null) {
            m_pPremiumFeaturesConfigData = new CPremiumFeaturesConfigData();
        }
        return m_pPremiumFeaturesConfigData;
    }


    /**
     * Getter variable
     */
    public Map<String, CPointConfig> getPointsConfig() {
        return m_pPointsConfig;
    }

    public Map<String, CDistanceConfig> getDistanceConfig() {
        return m_pDistanceConfig;
    }

    public Map<String, CGenderConfig> getGenderConfig() {
        return m_pGenderConfig;
    }

    public Map<String, CTimeTokenConfig> getTimeTokenConfig() { return m_pTimeTokenConfig; }

    public CConfirmDistanceConfig getConfirmDistanceConfig() { return m_pConfirmDistanceConfig; }

    public String getProductIdForGender(String strProductDescription) {
        for (String strKey : getGenderConfig().keySet()) {
            // A linear scan; if several entries share a description, HashMap iteration order
            // decides which key wins. An entry with a null description throws
            // NullPointerException.
            if (getGenderConfig().get(strKey).getProductDescription().equals(strProductDescription)) {
                return strKey;
            }
        }
        // No entry matched the description.
        return null;
    }

    public String getProductIdForRadius(String strProductDescription) {
        for (String strKey : getDistanceConfig().keySet()) {
            if (getDistanceConfig().get(strKey).getProductDescription().equals(strProductDescription)) {
                return strKey;
            }
        }
        return null;
    }


    /**
     * Setter variable
     */
    public void setPointsConfig(Map<String, CPointConfig> aPointsConfig) {
        // Replaces the whole map rather than merging entries.
        m_pPointsConfig = aPointsConfig;
    }

    public void setDistanceConfig(Map<String, CDistanceConfig> aDistanceConfig) {
        m_pDistanceConfig = aDistanceConfig;
    }

    public void setGenderConfig(Map<String, CGenderConfig> aGenderConfig) {
        m_pGenderConfig = aGenderConfig;
    }

    public void setTimeTokenConfig(Map<String, CTimeTokenConfig> aTimeTokenConfig) { m_pTimeTokenConfig = aTimeTokenConfig; }

    public void setConfirmDistanceConfig(CConfirmDistanceConfig aConfirmDistanceConfig) { m_pConfirmDistanceConfig = aConfirmDistanceConfig; }
}
