/*
 * Watches one locate attempt for 20 seconds. If the activity is still locating when that time
 * ends, it fails the attempt. Both the failure and the toast run through workHandler.
 */
package com.quararex.wifilocating.map.bmap;

import android.widget.Toast;

import com.pridato.wifinder17luyouqi.R;

/**
 * 定位超时监控: after 20 s still locating, with no newer locate and the activity in front, the
 * locate fails.
 */
final class NearAPTimeoutThread extends Thread {
  final MapNearAPActivity activity;

  NearAPTimeoutThread(MapNearAPActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    try {
      // The count is read before sleeping. If another locate starts during the wait, the count
      // changes and this thread does nothing.
      int tag = MapNearAPActivity.refreshCount;
      Thread.sleep(20000);
      // A paused activity or any state other than "locating", such as "locEnd" after a fix,
      // cancels the failure.
      if (!activity.paused && tag == MapNearAPActivity.refreshCount
          && activity.statusTracker.matchesKeyword("locating")) {
        // The state change, message and toast are posted to the handler instead of running on this
        // sleeping thread.
        activity.workHandler.post(new Runnable() {
          @Override
          public void run() {
            // Updates are removed before "locErr" is set, so no fix can arrive afterwards and
            // start a query.
            activity.mapManager.getLocationManager().removeUpdates(activity.locationListener);
            activity.statusTracker.setKeyword("locErr");
            activity.showResultMessage(R.string.act_mapnearap_locating_failed);
            Toast.makeText(activity, activity.getString(R.string.act_mapnearap_toast_locating_failed),
                Toast.LENGTH_LONG).show();
          }
        });
      }
    }
    catch (InterruptedException e) {
      // ignore
    }
  }
}
