/*
 * Waits 20 seconds on a geocode request. If the same request is still pending, it posts the
 * matching timeout runnable to the activity's handler, so the UI changes run there and not on this
 * thread.
 */
package com.quararex.wifilocating.map.bmap;

/**
 * 地理编码超时监控
 */
final class AddressEditTimeoutThread extends Thread {
  final MapAPAddressEditActivity activity;

  AddressEditTimeoutThread(MapAPAddressEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    try {
      // If requestCounter changes during the wait, the check below fails, so a newer request
      // cancels this watchdog without interrupting it.
      int tag = MapAPAddressEditActivity.requestCounter;
      Thread.sleep(20000);
      if (!activity.paused && tag == MapAPAddressEditActivity.requestCounter) {
        if (activity.tracer.matchesKeyword("revGeoing")) {
          activity.handler.post(new RevGeoTimeoutRunnable(this));
        }
        else if (activity.tracer.matchesKeyword("geoing")) {
          activity.handler.post(new GeoTimeoutRunnable(this));
        }
      }
    }
    catch (InterruptedException e) {
      // ignore
    }
  }
}
