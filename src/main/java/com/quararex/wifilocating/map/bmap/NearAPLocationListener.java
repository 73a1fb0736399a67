/*
 * Turns the first fix into a nearby AP query. It stops further updates, moves the state to
 * "locEnd", stores the point and hands it to requestNearbyAt.
 */
package com.quararex.wifilocating.map.bmap;

import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;

/**
 * The first fix while locating stops the updates and queries the APs around it.
 */
final class NearAPLocationListener implements LocationListener {
  final MapNearAPActivity activity;

  NearAPLocationListener(MapNearAPActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onLocationChanged(Location location) {
    // Fixes that arrive outside the "locating" state, such as after the timeout or after the first
    // fix, are ignored.
    if (location == null || !activity.statusTracker.matchesKeyword("locating")) {
      return;
    }
    activity.mapManager.getLocationManager().removeUpdates(activity.locationListener);
    activity.statusTracker.setKeyword("locEnd");
    // Degrees become integer microdegrees, e.g. latitude 30.5 gives 30500000.
    activity.userPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
        (int) (location.getLongitude() * 1E6));
    MapNearAPActivity.requestNearbyAt(activity, activity.userPoint);
  }
}
