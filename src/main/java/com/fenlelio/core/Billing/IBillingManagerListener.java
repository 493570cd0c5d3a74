package com.fenlelio.core.Billing;

/**
 * Callback for consuming points. Implementers decide what consuming means.
 */
public interface IBillingManagerListener
{
    // 컨슘 포인트 소비
    void consumePoints();
}
