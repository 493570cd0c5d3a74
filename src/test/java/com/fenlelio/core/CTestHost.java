package com.fenlelio.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.fenlelio.core.XMPP.CLocalBinder;
import com.fenlelio.core.XMPP.CXMPPService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves to the caller: the device id, the permissions a user
 * grants, starting the activities the app starts, creating the XMPP service when the app binds it,
 * and running the main looper while the app talks to the servers.
 */
public class CTestHost
{
    public static Application setUpDevice(String sDeviceID, boolean bGrantPermissions) throws Exception
    {
        Application pApp = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(pApp.getContentResolver(), Settings.Secure.ANDROID_ID, sDeviceID);
        if (bGrantPermissions)
        {
            PackageInfo pInfo = pApp.getPackageManager().getPackageInfo(pApp.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(pApp).grantPermissions(pInfo.requestedPermissions);
        }

        // As BIND_AUTO_CREATE does on a device, the service is created when the app first binds it.
        ServiceController<CXMPPService> pController = Robolectric.buildService(CXMPPService.class);
        CLocalBinder<CXMPPService> pBinder = new CLocalBinder<CXMPPService>(pController.get())
        {
            private boolean m_bCreated;

            @Override public synchronized CXMPPService getService()
            {
                if (!m_bCreated)
                {
                    // onCreate alone: unlike ServiceController.create() this runs no queued
                    // main-looper work before the app's onServiceConnected has returned.
                    m_bCreated = true;
                    pController.get().onCreate();
                }
                return super.getService();
            }
        };
        Intent pIntent = new Intent(pApp, CXMPPService.class);
        shadowOf(pApp).setComponentNameAndServiceForBindServiceForIntent(pIntent, pIntent.getComponent(), pBinder);
        return pApp;
    }

    public static Activity launch() throws Exception
    {
        Application pApp = RuntimeEnvironment.getApplication();
        return start(pApp.getPackageManager().getLaunchIntentForPackage(pApp.getPackageName()));
    }

    /** The activity started last, to close it as the system does. */
    public static ActivityController<? extends Activity> s_pLastStarted;

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent pIntent) throws ClassNotFoundException
    {
        Class<T> pClass = (Class<T>) Class.forName(pIntent.getComponent().getClassName());
        ActivityController<T> pController = Robolectric.buildActivity(pClass, pIntent).setup();
        s_pLastStarted = pController;
        return pController.get();
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs the main looper until the condition holds; false when it did not within the time. The
     * looper's clock moves on with real time, as on a device, so delayed posts come due.
     */
    public static boolean waitUntil(BooleanSupplier pCondition, long lMillis) throws InterruptedException
    {
        long lEnd = System.currentTimeMillis() + lMillis;
        long lLast = System.currentTimeMillis();
        while (true)
        {
            long lNow = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lNow - lLast));
            lLast = lNow;
            if (pCondition.getAsBoolean())
            {
                return true;
            }
            if (System.currentTimeMillis() > lEnd)
            {
                return false;
            }
            Thread.sleep(50);
        }
    }

    public static void idleFor(long lMillis) throws InterruptedException
    {
        waitUntil(() -> false, lMillis);
    }
}
