/*
 * After 20 seconds, if the static MapLocator.finished flag is still false, removes the location
 * listener, stops the map manager and reports -1 with the current results.
 */
package com.quararex.wifilocating.map.bmap;

/**
 * 定位超时监控
 */
final class LocationTimeoutThread extends Thread {
  final MapLocator owner;

  LocationTimeoutThread(MapLocator owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    try {
      Thread.sleep(20000);
      if (!MapLocator.finished) {
        this.owner.mapManager.getLocationManager().removeUpdates(
            this.owner.mapLocationListener);
        this.owner.mapManager.stop();
        this.owner.callback.onQueryResult(this.owner.results, -1);
      }
    }
    catch (InterruptedException e) {
      // ignore
    }
  }
}
