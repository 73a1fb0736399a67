/*
 * Allows locating 20 seconds, then posts LocatingFailedRunnable to the work handler. It does so
 * only if the activity is active, queryCount is unchanged and the tracer still reads "locating".
 */
package com.quararex.wifilocating.map.bmap;

/**
 * 定位超时监控
 */
final class DetailLocatingTimeoutThread extends Thread {
  final MapAPDetailActivity activity;

  DetailLocatingTimeoutThread(MapAPDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    try {
      int tag = MapAPDetailActivity.queryCount;
      Thread.sleep(20000);
      if (!activity.paused && tag == MapAPDetailActivity.queryCount
          && activity.tracer.matchesKeyword("locating")) {
        activity.workHandler.post(new LocatingFailedRunnable(this));
      }
    }
    catch (InterruptedException e) {
      // ignore
    }
  }
}
