/*
 * Body pairing a device id with a phone number for certification; Gson writes them as deviceId and
 * phoneNumber.
 */
package com.fenlelio.core.Service.Request.Login;

import com.google.gson.annotations.SerializedName;

public class CCertificationRequest
{
    @SerializedName("deviceId")
    String m_pDeviceID;
    @SerializedName("phoneNumber")
    String m_pPhoneNumber;

    public CCertificationRequest() { }

    public void setDeviceID(String str) { this.m_pDeviceID = str; }
    public void setPhoneNumber(String str) { this.m_pPhoneNumber = str; }
}
