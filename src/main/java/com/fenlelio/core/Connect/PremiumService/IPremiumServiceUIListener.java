/*
 * Told when premium config or availability responses were handled.
 */
package com.fenlelio.core.Connect.PremiumService;

public interface IPremiumServiceUIListener {
    public void processConfigReceived();
    public void processAvailabilityReceived();
}
