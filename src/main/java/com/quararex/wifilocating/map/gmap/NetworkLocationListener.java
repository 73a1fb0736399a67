/*
 * Passes each fix from the continuous network-provider updates started by startLocationUpdates to
 * GLocationManager.dispatchLocation, and ignores provider and status events.
 */
package com.quararex.wifilocating.map.gmap;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NetworkLocationListener implements LocationListener
{
  final GLocationManager manager;
  
  NetworkLocationListener(final GLocationManager manager0) {
    super();
    manager = manager0;
  }
  
  @Override
  public final void onLocationChanged(final Location location) {
    // The fix may be null; dispatchLocation decides what to store and passes the fix on either
    // way.
    GLocationManager.dispatchLocation(manager, location);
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
