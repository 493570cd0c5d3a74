/*
 * Callbacks a screen implements to hear certification success or failure.
 */
package com.fenlelio.core.Connect.Certification;

public interface ICertificationUIListener
{
    void onSuccess();
    void onFailure();
}
