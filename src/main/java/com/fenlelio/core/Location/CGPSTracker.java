/*
 * Takes a single location reading from an activity when it is constructed and keeps the
 * coordinates. The constructor checks fine-location permission and requests it if needed. It then
 * tries the network provider, falls back to GPS when that gives no last known fix, and unregisters
 * its listener straight away. Although it extends Service and implements LocationListener, it is
 * built directly with new, does not bind, and ignores location callbacks, so later updates never
 * change the stored fix. showSettings offers a route to the system location settings.
 */
package com.fenlelio.core.Location;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daywalker.toolbox.Custom.Activity.CBaseActivity;
import com.fenlelio.core.R;

public class CGPSTracker extends Service implements LocationListener
{
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES   = 10;// 10m
    /**
     * One minute in milliseconds, the minimum interval passed to requestLocationUpdates.
     */
    private static final long MIN_TIME_BW_UPDATES               = 1000 * 60;

    private CBaseActivity                   m_pActivity;
    private Location                        m_pLocation;
    private LocationManager                 m_pLocationManager;
    private boolean                         m_bGPSEnabled       = false;
    private boolean                         m_bNetworkEnabled   = false;
    private boolean                         m_bCanGetLocation   = false;
    private boolean                         m_bPermissionGranted = false;
    /**
     * Coordinates stay 0.0 when no last known location was found.
     */
    private double                          m_dbLatitude        = 0.0;
    private double                          m_dbLongitude       = 0.0;

    /**
     * The toast also shows when a SecurityException inside requestLocation has reset the
     * permission flag.
     */
    public CGPSTracker(CBaseActivity activity)
    {
        setActivity(activity);
        requestLocation();

        if(!m_bPermissionGranted)
            Toast.makeText(getActivity(), "Location Permission not Granted", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads from the stored Location when there is one; otherwise it returns the cached value,
     * which is 0.0 if nothing was found.
     */
    public double getLatitude()
    {
        if (m_pLocation != null)
            m_dbLatitude = m_pLocation.getLatitude();

        return m_dbLatitude;
    }

    public double getLongitude()
    {
        if(m_pLocation != null)
            m_dbLongitude = m_pLocation.getLongitude();

        return m_dbLongitude;
    }

    private CBaseActivity getActivity()
    {
        return m_pActivity;
    }

    private void setActivity(CBaseActivity pActivity)
    {
        m_pActivity = pActivity;
    }

    /**
     * True once either provider was enabled and no SecurityException followed, even if no fix was
     * obtained.
     */
    public boolean isCanGetLocation()
    {
        return m_bCanGetLocation;
    }

    /**
     * Any result other than PERMISSION_DENIED counts as granted. The permission request is
     * asynchronous, so the provider calls below still run without the permission and may throw
     * SecurityException, which clears both flags.
     */
    private void requestLocation()
    {
        // Request code 10 identifies the answer in the activity's permission result callback.
        m_bPermissionGranted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED;
        if(!m_bPermissionGranted)
            ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 10);

        try
        {
            m_pLocationManager = (LocationManager) getActivity().getSystemService(LOCATION_SERVICE);
            m_bGPSEnabled = m_pLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            m_bNetworkEnabled = m_pLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // The network provider is tried first. GPS is used only when network is off or
            // returned no last known location.
            if(m_bGPSEnabled || m_bNetworkEnabled)
            {
                m_bCanGetLocation = true;

                if(m_pLocationManager != null)
                {
                    if(m_bNetworkEnabled)
                    {
                        m_pLocationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                        // getLastKnownLocation may return null, and a null here lets the GPS
                        // branch run.
                        m_pLocation = m_pLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }//if

                    if(m_bGPSEnabled && m_pLocation == null)
                    {
                        m_pLocationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                        m_pLocation = m_pLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }//if

                    if(m_pLocation != null)
                    {
                        m_dbLatitude = m_pLocation.getLatitude();
                        m_dbLongitude = m_pLocation.getLongitude();
                    }//if

                    // One reading is all a tracker gives, so the updates end here.
                    m_pLocationManager.removeUpdates(this);
                }//if
            }//if
        }
        catch(SecurityException pException)
        {
            m_bPermissionGranted = false;
            m_bCanGetLocation = false;
        }//catch
        catch(Exception pException)
        {
            // Other failures are only logged, and the flags keep whatever values they had reached.
            pException.printStackTrace();
        }//catch
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported.
        return null;
    }

    /**
     * The listener callbacks are empty because updates are removed right after registration.
     */
    @Override
    public void onLocationChanged(Location location)
    { }

    @Override
    public void onProviderDisabled(String provider)
    { }

    @Override
    public void onProviderEnabled(String provider)
    { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    { }

    /**
     * Needs an activity that can show a dialog. Settings opens the system location source screen,
     * and Close only dismisses the dialog.
     */
    public void showSettings()
    {
        var pBuilder = new AlertDialog.Builder(getActivity());
        pBuilder.setTitle(getActivity().getString(R.string.gps_dialog_title));
        pBuilder.setMessage(getActivity().getString(R.string.gps_dialog_desc));

        pBuilder.setPositiveButton(getActivity().getString(R.string.settings), (dialog, which) ->
        {
            var pIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            getActivity().startActivity(pIntent);
        });

        pBuilder.setNegativeButton(getActivity().getString(R.string.close), (dialog, which) -> dialog.cancel());

        pBuilder.show();
    }
}
