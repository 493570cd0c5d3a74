package com.fenlelio.core.XMPP.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One chat message between clients, sent as Gson JSON: the body and its type ("text", "image",
 * "connected", ...).
 */
public class CChatMessage
{
    @SerializedName("body")
    String m_pBody;

    @SerializedName("type")
    String m_pType;

    public CChatMessage(String pBody, String pType)
    {
        m_pBody = pBody;
        m_pType = pType;
    }

    public String getBody()
    {
        return m_pBody;
    }

    public String getType()
    {
        return m_pType;
    }
}
