/*
 * Callbacks a screen implements to learn the phone number check result.
 */
package com.fenlelio.core.Connect.Certification;

public interface ICheckPhoneNumberUIListener
{
    void onCheckPhoneNumberSuccess();
    void onCheckPhoneNumberFailure();
}
