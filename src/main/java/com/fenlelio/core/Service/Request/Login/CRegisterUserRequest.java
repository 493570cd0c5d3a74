/*
 * Registration body with device, OS, gender, IP address and push token fields. The setters fill it
 * and Gson serializes it under its SerializedName keys.
 */
package com.fenlelio.core.Service.Request.Login;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class CRegisterUserRequest
{
    @SerializedName("deviceId")
    String m_pDeviceID;
    @SerializedName("device")
    String m_pDevice;
    @SerializedName("os")
    String m_pOS;
    @SerializedName("gender")
    String m_pGender;
    @SerializedName("ipAddress")
    String m_pIpAddress;
    @SerializedName("firebaseToken")
    String m_pToken;

    public CRegisterUserRequest() { }

    public void setDeviceID(String str) { this.m_pDeviceID = str; }
    public void setDevice(String str) { this.m_pDevice = str; }
    public void setOS(String str) { this.m_pOS = str; }
    public void setGender(String str) { this.m_pGender = str; }
    public void setIpAddress(String str) { this.m_pIpAddress = str; }
    public void setToken(String str) {this.m_pToken = str;}


    // JSON form of the request fields
    @Override
    public String toString()
    {
        // Builds the JSON by hand with the same keys and order as the fields. An unset field
        // appears as null, so setting only gender to "M" still yields all six keys, e.g.
        // {"deviceId":null,...,"gender":"M",...}.
        JsonObject jo = new JsonObject();
        jo.addProperty("deviceId", m_pDeviceID);
        jo.addProperty("device", m_pDevice);
        jo.addProperty("os", m_pOS);
        jo.addProperty("gender", m_pGender);
        jo.addProperty("ipAddress", m_pIpAddress);
        jo.addProperty("firebaseToken", m_pToken);
        return jo.toString();
    }
}
