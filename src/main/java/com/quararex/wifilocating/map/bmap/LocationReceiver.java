/*
 * Passes the first non-null location to the shared LocationHolder and to the requesting callback.
 * It then unregisters itself, stops the map manager and finishes the session. Null locations are
 * ignored and the listener stays registered. An exception from the callback is swallowed, so
 * cleanup still runs.
 */
package com.quararex.wifilocating.map.bmap;

import android.location.Location;

import com.baidu.mapapi.LocationListener;
import com.quararex.wifilocating.netutil.LocationHolder;

/**
 * 定位接口返回
 */
final class LocationReceiver implements LocationListener {
  final MapLocator session;
  final com.quararex.wifilocating.netutil.LocationRequest callback;

  LocationReceiver(MapLocator session, com.quararex.wifilocating.netutil.LocationRequest callback) {
    this.session = session;
    this.callback = callback;
  }

  @Override
  public final void onLocationChanged(Location location) {

    if (location != null) {
      LocationHolder.getInstance().setLocation(location);

      try {
        callback.onLocationReceived(location);
      }
      catch (Exception e) {
      }

      this.session.mapManager.getLocationManager().removeUpdates(this);
      this.session.mapManager.stop();
      this.session.finishLocation();
    }
  }
}
