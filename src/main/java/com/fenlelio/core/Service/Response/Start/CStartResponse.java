/*
 * Gson model of a start reply: the "connectionDetails" object maps to the nested class, which
 * carries a timestamp, a connection id, an app id and two user strings. SerializedName ties each
 * JSON key to a prefixed field, so renaming a field keeps the mapping but editing an annotation
 * string breaks it.
 */
package com.fenlelio.core.Service.Response.Start;

import com.google.gson.annotations.SerializedName;

public class CStartResponse {
    @SerializedName("connectionDetails")
    CConnectionDetails m_pDetails;

    public CConnectionDetails getDetails() {
        return m_pDetails;
    }

    public void setDetails(CConnectionDetails pDetails) {
        this.m_pDetails = pDetails;
    }

    public static class CConnectionDetails {
        /**
         * A key absent from the JSON leaves the field at its default: zero for numbers, null for
         * strings.
         */
        @SerializedName("timestamp")
        long m_lTimeStamp;

        @SerializedName("connectionId")
        int m_nConnectionID;

        @SerializedName("appId")
        String m_pAppID;

        @SerializedName("user1")
        String m_pUser1;

        @SerializedName("user2")
        String m_pUser2;

        public int getConnectionID() {
            return m_nConnectionID;
        }

        public String getUser1() {
            return m_pUser1;
        }

        public String getUser2() {
            return m_pUser2;
        }

        public String getAppID() {
            return m_pAppID;
        }

        public long getTimeStamp() {
            return m_lTimeStamp;
        }
    }
}
