/*
 * Ends a timed-out locating attempt on the detail screen by stopping locating and setting the
 * tracer to "locErr". When queryState is above 1 it hides the progress bar and shows a failure
 * toast; otherwise it calls notifyLocationFailed. Nothing runs while paused.
 */
package com.quararex.wifilocating.map.bmap;

import android.view.View;
import android.widget.Toast;

import com.pridato.wifinder17luyouqi.R;

final class LocatingFailedRunnable implements Runnable {
  final DetailLocatingTimeoutThread parent;

  LocatingFailedRunnable(DetailLocatingTimeoutThread parent) {
    this.parent = parent;
  }

  @Override
  public final void run() {
    // 若超时，则停止定位，初始化位置获取失败
    if (!this.parent.activity.paused) {
      // 停止定位
      this.parent.activity.stopLocating();
      this.parent.activity.tracer.setKeyword("locErr");
      if (this.parent.activity.queryState > 1) {
        this.parent.activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(this.parent.activity,
            this.parent.activity
                .getString(R.string.act_mapnearap_toast_locating_failed),
            Toast.LENGTH_LONG).show();
      }
      else {
        this.parent.activity.notifyLocationFailed();
      }
    }
  }
}
