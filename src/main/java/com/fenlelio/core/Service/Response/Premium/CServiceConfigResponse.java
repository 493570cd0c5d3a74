/*
 * Gson-filled shop catalogue: keyed maps of point packages, time tokens, distance products and
 * gender products, plus one confirm-distance product. Each entry carries an id, a description and
 * a price or points cost. The two sorted getters copy the point map and the time-token map into
 * new TreeMaps. Their comparators look each key up in the source map and order by the entry's
 * ordering field, so the copies iterate in ordering sequence rather than key order. Sorting only
 * reads the source maps and never changes them.
 */
package com.fenlelio.core.Service.Response.Premium;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class CServiceConfigResponse
{
    /**
     * One point package. Points and price arrive as strings and are returned unparsed, and
     * ordering drives getSortedPointsConfig.
     */
    public static class CPointConfig
    {
        @SerializedName("productId")
        private String m_pProductId;
        @SerializedName("productDescription")
        private String m_pProductDescription;
        @SerializedName("points")
        private String m_pPoints;
        @SerializedName("price")
        private String m_pPrice;
        @SerializedName("googlePlayProductId")
        private String m_pGooglePlayProductId;
        @SerializedName("ordering")
        private int m_nOrdering;

        public String getProductId()
        {
            return m_pProductId;
        }

        public String getProductDescription()
        {
            return m_pProductDescription;
        }

        public String getPoints()
        {
            return m_pPoints;
        }

        public String getPrice()
        {
            return m_pPrice;
        }

        public String getGooglePlayProductId() { return m_pGooglePlayProductId; }

        public int getOrdering()
        {
            return m_nOrdering;
        }
    }

    /**
     * One time-token product: a time amount, the points it costs, and an ordering that
     * getSortedTimeTokenConfig sorts by.
     */
    public static class CTimeTokenConfig
    {
        @SerializedName("productId")
        String m_pProductId;
        @SerializedName("productDescription")
        String m_pProductDescription;
        @SerializedName("time")
        long m_lTime;
        @SerializedName("pointsRequired")
        long m_lPointsRequired;
        @SerializedName("ordering")
        int m_nOrdering;

        public String getProductId()
        {
            return m_pProductId;
        }

        public String getProductDescription()
        {
            return m_pProductDescription;
        }

        public long getTime()
        {
            return m_lTime;
        }

        public long getPointsRequired()
        {
            return m_lPointsRequired;
        }

        public int getOrdering() { return m_nOrdering; }
    }

    /**
     * Same three fields as CGenderConfig and CConfirmDistanceConfig. Each JSON section is bound to
     * its own type.
     */
    public static class CDistanceConfig
    {
        @SerializedName("productId")
        String m_pProductId;
        @SerializedName("productDescription")
        String m_pProductDescription;
        @SerializedName("pointsRequired")
        long m_lPointsRequired;

        public String getProductId()
        {
            return m_pProductId;
        }

        public String getProductDescription()
        {
            return m_pProductDescription;
        }

        public long getPointsRequired()
        {
            return m_lPointsRequired;
        }
    }

    public static class CGenderConfig
    {
        @SerializedName("productId")
        String m_pProductId;
        @SerializedName("productDescription")
        String m_pProductDescription;
        @SerializedName("pointsRequired")
        long m_lPointsRequired;

        public String getProductId()
        {
            return m_pProductId;
        }

        public String getProductDescription()
        {
            return m_pProductDescription;
        }

        public long getPointsRequired()
        {
            return m_lPointsRequired;
        }
    }

    public static class CConfirmDistanceConfig
    {
        @SerializedName("productId")
        String m_pProductId;
        @SerializedName("productDescription")
        String m_pProductDescription;
        @SerializedName("pointsRequired")
        long m_lPointsRequired;

        public String getProductId()
        {
            return m_pProductId;
        }

        public String getProductDescription()
        {
            return m_pProductDescription;
        }

        public long getPointsRequired()
        {
            return m_lPointsRequired;
        }
    }

    /**
     * Each map stays null when its key is missing from the JSON. The map keys come from the JSON
     * object, and they are what the comparators look up.
     */
    @SerializedName("pointsConfig")
    Map<String, CPointConfig> m_pPointsConfig;
    @SerializedName("timeTokenConfig")
    Map<String, CTimeTokenConfig> m_pTimeTokenConfig;
    @SerializedName("distanceConfig")
    Map<String, CDistanceConfig> m_pDistanceConfig;
    @SerializedName("genderConfig")
    Map<String, CGenderConfig> m_pGenderConfig;
    /**
     * A single object rather than a map, so the response holds exactly one confirm-distance
     * product.
     */
    @SerializedName("confirmDistanceConfig")
    CConfirmDistanceConfig m_pConfirmDistanceConfig;



    public Map<String, CPointConfig> getPointsConfig()
    {
        return m_pPointsConfig;
    }

    public Map<String, CTimeTokenConfig> getTimeTokenConfig()
    {
        return m_pTimeTokenConfig;
    }

    public Map<String, CDistanceConfig> getDistanceConfig() { return m_pDistanceConfig; }

    public Map<String, CGenderConfig> getGenderConfig() { return m_pGenderConfig; }

    public CConfirmDistanceConfig getConfirmDistanceConfig() { return m_pConfirmDistanceConfig; }

    /**
     * Returns a new map, so callers can iterate in ordering sequence without touching
     * m_pPointsConfig. A null m_pPointsConfig makes putAll throw NullPointerException. Example:
     * a(ordering 2), b(1) and c(3) iterate as b, a, c.
     */
    public Map<String, CPointConfig> getSortedPointsConfig()
    {
        CPointsComparator l_pComparator =
                new CPointsComparator(m_pPointsConfig);
        TreeMap<String, CPointConfig> l_pOrderedConfig = new TreeMap<String, CPointConfig>(l_pComparator);
        // Each insert runs the comparator, which calls get on the source map. This works because
        // every key being inserted comes from that same map.
        l_pOrderedConfig.putAll(m_pPointsConfig);
        return l_pOrderedConfig;
    }

    /**
     * Same copy-and-sort as getSortedPointsConfig, except that entries sharing a product id
     * compare equal. The result then keeps only one of them and can be smaller than the source
     * map.
     */
    public Map<String, CTimeTokenConfig> getSortedTimeTokenConfig()
    {
        CTimeTokenComparator l_pComparator =
                new CTimeTokenComparator(m_pTimeTokenConfig);
        TreeMap<String, CTimeTokenConfig> l_pOrderedConfig = new TreeMap<String, CTimeTokenConfig>(l_pComparator);
        l_pOrderedConfig.putAll(m_pTimeTokenConfig);
        return l_pOrderedConfig;
    }

    // Orders config keys by the ordering value of their entries
    class CPointsComparator implements Comparator<String>
    {
        /**
         * Source map that orderings are read from. It is held by reference, so later changes to it
         * affect comparisons.
         */
        Map<String, CServiceConfigResponse.CPointConfig> m_pBase;

        public CPointsComparator(Map<String, CServiceConfigResponse.CPointConfig> p_pBase) {
            this.m_pBase = p_pBase;
        }

        public int compare(String p_pFirstKey, String p_pSecondKey) {
            // Equal orderings return 1, never 0, so two keys with the same ordering both stay in
            // the TreeMap rather than one replacing the other.
            if (m_pBase.get(p_pFirstKey).getOrdering() >= m_pBase.get(p_pSecondKey).getOrdering())
            {
                return 1;
            }
            else
            {
                return -1;
            }
        }
    }

    // Orders config keys by the ordering value of their entries; same product counts as equal
    class CTimeTokenComparator implements Comparator<String>
    {
        Map<String, CServiceConfigResponse.CTimeTokenConfig> m_pBase;

        public CTimeTokenComparator(Map<String, CServiceConfigResponse.CTimeTokenConfig> p_pBase) {
            this.m_pBase = p_pBase;
        }

        public int compare(String p_pFirstKey, String p_pSecondKey) {
            // The product id check runs first and returns 0, so TreeMap treats both keys as one
            // and keeps a single entry. A null product id on the first key's entry throws
            // NullPointerException.
            if (m_pBase.get(p_pFirstKey).getProductId().equals(m_pBase.get(p_pSecondKey).getProductId()))
            {
                return 0;
            }
            else if (m_pBase.get(p_pFirstKey).getOrdering() >= m_pBase.get(p_pSecondKey).getOrdering())
            {
                return 1;
            }
            else
            {
                return -1;
            }
        }
    }
}
