package com.cyreren;

import android.content.Context;

import com.soldatra.vconnectmachine.GPSTracker;

/**
 * The device's last known position, as the shared GPSTracker finds it.
 */
class LocationFinder extends GPSTracker {

    public LocationFinder(Context context) {
        super(context);
    }
}
