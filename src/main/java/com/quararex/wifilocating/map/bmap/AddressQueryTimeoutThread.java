/*
 * Posts AddressQueryFailedRunnable 20 seconds after a query starts, but only if the activity is
 * active, queryCount is unchanged and the tracer still reads "addring", so finished or newer
 * queries raise no error.
 */
package com.quararex.wifilocating.map.bmap;

/**
 * 地址查询超时监控
 */
final class AddressQueryTimeoutThread extends Thread {
  final MapAPDetailActivity activity;

  AddressQueryTimeoutThread(MapAPDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    try {
      int tag = MapAPDetailActivity.queryCount;
      Thread.sleep(20000);
      if (!activity.paused && tag == MapAPDetailActivity.queryCount
          && activity.tracer.matchesKeyword("addring")) {
        activity.workHandler.post(new AddressQueryFailedRunnable(this));
      }
    }
    catch (InterruptedException e) {
      // ignore
    }
  }
}
