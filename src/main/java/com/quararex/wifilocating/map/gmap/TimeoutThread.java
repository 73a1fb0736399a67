/*
 * Waits 20 seconds after startLocating. If no fix has set the static locationReceived flag by
 * then, it unregisters timeoutListener and reports pendingResults with -1.
 */
package com.quararex.wifilocating.map.gmap;

final class TimeoutThread extends Thread
{
  
  final GLocationManager manager;
  
  TimeoutThread(final GLocationManager locationManager) {
    super();
    manager = locationManager;
  }
  
  @Override
  public final void run() {
    try {
      final long timeout = 20000;
      Thread.sleep(timeout);
      if (!GLocationManager.locationReceived) {
        manager.locationManager.removeUpdates(manager.timeoutListener);
        manager.resultListener.onQueryResult(manager.pendingResults, -1);
      }
    }
    catch (InterruptedException e) {
    }
  }
}
