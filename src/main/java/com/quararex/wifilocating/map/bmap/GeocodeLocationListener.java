/*
 * Takes a location fix for MapLocator. It cancels the timeout and location updates, then records
 * lati and longi in results. It then restarts the map manager and begins a reverse geocode whose
 * answer goes to searchListener. A null fix instead reports code 1 through the callback, with
 * whatever results already hold.
 */
package com.quararex.wifilocating.map.bmap;

import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;

/**
 * 定位接口返回
 */
final class GeocodeLocationListener implements LocationListener {
  final MapLocator owner;

  GeocodeLocationListener(MapLocator owner) {
    this.owner = owner;
  }

  @Override
  public final void onLocationChanged(Location paramLocation) {
    MapLocator.cancelTimeout();
    this.owner.mapManager.getLocationManager().removeUpdates(
        this.owner.mapLocationListener);
    this.owner.mapManager.stop();

    if (paramLocation != null) {
      this.owner.results.put("lati", paramLocation.getLatitude() + "");
      this.owner.results.put("longi", paramLocation.getLongitude() + "");

      GeoPoint cenpt =
          new GeoPoint((int) (paramLocation.getLatitude() * 1E6),
              (int) (paramLocation.getLongitude() * 1E6));

      this.owner.mapManager.start();
      this.owner.search.init(this.owner.mapManager, this.owner.searchListener);
      this.owner.search.reverseGeocode(cenpt);
    }
    else {
      this.owner.callback.onQueryResult(this.owner.results, 1);
    }
  }

}
