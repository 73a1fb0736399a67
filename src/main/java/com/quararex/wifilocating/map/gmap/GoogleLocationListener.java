/*
 * One-shot listener behind locateForAccessPoint: it unregisters on its first fix and stores any
 * non-null fix in LocationHolder. It writes the fix into the access-point database only when the
 * fix is fresh and the phone is still on the same network.
 */
package com.quararex.wifilocating.map.gmap;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

final class GoogleLocationListener implements LocationListener {
  final GLocationManager manager;

  GoogleLocationListener(final GLocationManager glmanager) {
    super();
    this.manager = glmanager;
  }

  @Override
  public final void onLocationChanged(final Location location0) {
    // Unregistering first makes this body run once per locateForAccessPoint call, even when the
    // fix is null.
    manager.locationManager.removeUpdates(manager.googleListener);
    if (location0 != null) {
      LocationHolder.getInstance().setLocation(location0);
      final long t = System.currentTimeMillis();
      final AccessPoint lastAccessPoint = LocationHolder.getInstance().getConnectedAccessPoint();
      // Example: with a request at 0 ms, a fix at 25000 ms passes the 30000 ms limit and one at
      // 31000 ms is dropped; both bssid and ssid must also still match the connected access point.
      if ((lastAccessPoint != null) && (location0 != null) && ((t - manager.requestTime) <= manager.maxAge) && manager.bssid.equals(lastAccessPoint.bssid)
        && manager.ssid.equals(lastAccessPoint.ssid)) {
        GlobalApplication.getInstance().getApDatabase().applyLocation(location0, lastAccessPoint);
      }
    }
  }

  @Override
  public final void onProviderDisabled(final String s) {
  }

  @Override
  public final void onProviderEnabled(final String s) {
  }

  @Override
  public final void onStatusChanged(final String s, final int code, final Bundle bundle) {
  }

}
