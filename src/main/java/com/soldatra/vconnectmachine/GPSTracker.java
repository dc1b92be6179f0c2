/*
 * Reads a position once, in the constructor, trying the GPS provider and then the network
 * provider; the first enabled provider with a stored fix supplies latitude and longitude. Nothing
 * listens for updates, so a newer position needs a new instance. Both getters read one flag, which
 * says whether a provider was enabled, not whether a fix was found.
 */
package com.soldatra.vconnectmachine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's last known position from the GPS or the network provider. It serves the call
 * library, the app and PassiveAuth alike.
 */
public class GPSTracker {
    private final Context mContext;
    /**
     * Becomes true once any provider is enabled, even when no provider has a fix. A
     * SecurityException clears it, but a later enabled provider sets it again.
     */
    private boolean isGPSTrackingEnabled;
    /**
     * Latitude and longitude stay 0.0 when there is no manager, no enabled provider or no last
     * fix, and UtilityImpl treats that as no location.
     */
    public double latitude;
    public double longitude;

    @SuppressLint("MissingPermission")
    public GPSTracker(Context context) {
        mContext = context;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!manager.isProviderEnabled(provider)) continue;
                isGPSTrackingEnabled = true;
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    return;
                }
            } catch (SecurityException e) {
                isGPSTrackingEnabled = false;
            }
        }
    }

    public boolean getIsGPSTrackingEnabled() {
        return isGPSTrackingEnabled;
    }

    public boolean canGetLocation() {
        return isGPSTrackingEnabled;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Offers the location settings when no provider is on. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS settings")
                .setMessage("Location is off. Turn it on in the settings?")
                .setPositiveButton("Settings", (dialog, which) ->
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .show();
    }
}
