/*
 * Result callbacks for the check-phone-number request, implemented by its connect class.
 */
package com.fenlelio.core.Connect.Certification;

public interface ICheckPhoneNumberListener
{
    void onCheckPhoneNumberSuccess();
    void onCheckPhoneNumberFailure();
}
