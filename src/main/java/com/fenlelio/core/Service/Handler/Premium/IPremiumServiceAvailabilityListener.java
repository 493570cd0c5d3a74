/*
 * Receiver for availability results: handleAvailability gets the body, which can be null, and
 * handleAvailabilityError covers calls that failed.
 */
package com.fenlelio.core.Service.Handler.Premium;

import com.fenlelio.core.Service.Response.Premium.CServiceAvailabilityResponse;

public interface IPremiumServiceAvailabilityListener {

    public void handleAvailability(CServiceAvailabilityResponse availabilityResponse);
    public void handleAvailabilityError();
}
