/*
 * Tracks the device location by registering this listener with both the GPS and network providers
 * on the main looper. It seeds the stored fix with the newest last-known location among them.
 * onLocationChanged then replaces that fix as updates arrive, and getLocation reads it back.
 * canGetLocation reports whether either provider is switched on, and showSettingsAlert offers the
 * system location settings. Updates keep arriving until stopUsingGPS removes the listener, so the
 * owner should call it when done.
 */
package com.cyratix.CyraTix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

/**
 * Follows the device location from the GPS and network providers until stopUsingGPS.
 */
public class GPSTracker implements LocationListener {
    /**
     * Providers are registered and read in this order; since a later fix must be strictly newer to
     * win, a tie in time keeps the GPS fix.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    /**
     * Stays null until some provider has a last-known fix or sends an update.
     */
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : PROVIDERS) {
                // Updates come at most every 10000 ms and after at least 10 m of movement. Passing
                // the main looper makes callbacks run on the main thread even when the constructor
                // runs on a thread without a looper.
                locationManager.requestLocationUpdates(provider, 10000, 10, this, Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(provider);
                // Keeps the newest fix by time: a GPS fix at time 1000 and a network fix at 2000
                // leave the network fix stored.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // A missing location permission ends the loop at the first provider that throws, so
            // any provider after it is neither registered nor read. The empty-string prefix turns
            // a null message into the text "null".
            Log.w("GPSTracker", "" + e.getMessage());
        }
    }

    public boolean canGetLocation() {
        for (String provider : PROVIDERS) {
            // True as soon as one listed provider is enabled; permission is not checked here.
            if (locationManager.isProviderEnabled(provider)) return true;
        }
        return false;
    }

    public Location getLocation() {
        // May be null, and may come from either provider.
        return location;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.network_location)
                .setMessage(R.string.status_err_location_required)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void stopUsingGPS() {
        // One call unregisters this listener from every provider it was added to.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Replaces the stored fix with no comparison of time or accuracy, unlike the seeding in
        // the constructor.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
