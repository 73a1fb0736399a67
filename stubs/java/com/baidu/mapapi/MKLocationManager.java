/* Stand-in for the Baidu Map SDK (com.baidu.mapapi, old flat API): a plain replacement with only the members this app calls. */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Location fixes for the map engine, fed by Android's LocationManager (GPS and network providers):
 * while the engine is started and a listener is registered, each Android fix goes to every listener.
 */
public class MKLocationManager {
    private final Context context;
    private final List<LocationListener> listeners = new ArrayList<LocationListener>();
    private boolean active;
    private boolean subscribed;

    private final android.location.LocationListener feed = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
                l.onLocationChanged(location);
            }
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
    };

    MKLocationManager(Context context) {
        this.context = context;
    }

    public void requestLocationUpdates(LocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        update();
    }

    public void removeUpdates(LocationListener listener) {
        listeners.remove(listener);
        update();
    }

    void setActive(boolean active) {
        this.active = active;
        update();
    }

    private void update() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        boolean want = active && !listeners.isEmpty();
        try {
            if (want && !subscribed) {
                for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
                    if (lm.getAllProviders().contains(provider)) {
                        lm.requestLocationUpdates(provider, 1000L, 0f, feed, Looper.getMainLooper());
                    }
                }
                subscribed = true;
            } else if (!want && subscribed) {
                lm.removeUpdates(feed);
                subscribed = false;
            }
        } catch (SecurityException e) {
            // no location permission: no fixes arrive
        }
    }
}
