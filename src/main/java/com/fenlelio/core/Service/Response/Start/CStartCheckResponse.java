/*
 * Holds one string value, exposed through a getter and no setter.
 */
package com.fenlelio.core.Service.Response.Start;

public class CStartCheckResponse {
    String m_pStartCheckResponse;

    public String getStartCheckResponse() {
        return m_pStartCheckResponse;
    }
}
