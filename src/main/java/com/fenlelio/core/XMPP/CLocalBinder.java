/*
 * Binder handed to bound clients. It holds the service weakly, so getService can return null once
 * that service has been collected.
 */
package com.fenlelio.core.XMPP;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class CLocalBinder<S> extends Binder
{
    private final WeakReference<S> m_pService;

    public CLocalBinder(S service)
    {
        m_pService = new WeakReference<>(service);
    }

    public S getService()
    {
        return m_pService.get();
    }
}
