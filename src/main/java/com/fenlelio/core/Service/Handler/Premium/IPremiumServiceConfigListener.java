/*
 * Receiver for premium configuration replies: it gets either the parsed body, possibly null, or
 * word of a call that failed outright.
 */
package com.fenlelio.core.Service.Handler.Premium;

import com.fenlelio.core.Service.Response.Premium.CServiceConfigResponse;

public interface IPremiumServiceConfigListener {

    public void receivePremiumServiceConfig(CServiceConfigResponse configResponse);
    public void receivePremiumServiceConfigFailure();
}
