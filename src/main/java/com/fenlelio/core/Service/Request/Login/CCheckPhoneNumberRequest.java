/*
 * Body holding only a device id, which Gson serializes under the key deviceId.
 */
package com.fenlelio.core.Service.Request.Login;

import com.google.gson.annotations.SerializedName;

public class CCheckPhoneNumberRequest
{
    @SerializedName("deviceId")
    String m_pDeviceID;

    public CCheckPhoneNumberRequest() { }

    public void setDeviceID(String str) { this.m_pDeviceID = str; }
}
