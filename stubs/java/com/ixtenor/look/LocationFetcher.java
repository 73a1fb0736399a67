/*
 * Stand-in for a part of the points/offer-wall SDK (outside code, not rebuilt): reads the device's last known location for the SDK's reports.
 */
package com.ixtenor.look;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

final class LocationFetcher extends Thread {
    static volatile Location location;
    private final Activity activity;

    LocationFetcher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    location = l;
                }
            }
        } catch (SecurityException e) {
            // no location permission: no location
        }
    }
}
