/*
 * No-op map-location callback that ignores every fix; GLocationManager uses it until a screen
 * registers its own callback and again after that screen leaves.
 */
package com.quararex.wifilocating.map.gmap;

import android.location.Location;

import com.quararex.wifilocating.map.MapLocationListener;

final class DefaultLocationListener implements MapLocationListener
{
  final GLocationManager manager;
  
  DefaultLocationListener(final GLocationManager glmanager) {
    super();
    manager = glmanager;
  }
  
  @Override
  public final void onLocationChanged(final Location location) {
  }
}
