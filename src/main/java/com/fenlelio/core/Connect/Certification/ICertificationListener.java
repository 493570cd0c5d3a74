/*
 * Callbacks the certification connect receives once its response is handled.
 */
package com.fenlelio.core.Connect.Certification;

public interface ICertificationListener
{
    void onSuccess();
    void onFailure();
}
