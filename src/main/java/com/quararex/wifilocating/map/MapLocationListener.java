package com.quararex.wifilocating.map;

import android.location.Location;

/**
 * Receives the network fixes that the map screens ask for.
 */
public interface MapLocationListener {
    void onLocationChanged(Location location);
}
