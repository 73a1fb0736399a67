package com.quararex.wifilocating.map.bmap;

import android.view.View;
import android.widget.Toast;

import com.pridato.wifinder17luyouqi.R;

final class AddRingFailedRunnable implements Runnable {
  final AddRingTimeoutThread parent;

  AddRingFailedRunnable(AddRingTimeoutThread parent) {
    this.parent = parent;
  }

  @Override
  public final void run() {
    // paused is checked again since posting. The toast reuses the locating-failed text.
    if (!this.parent.activity.paused) {

      this.parent.activity.tracer.setKeyword("addrErr");
      this.parent.activity.progressBar.setVisibility(View.GONE);
      Toast.makeText(this.parent.activity,
          this.parent.activity
              .getString(R.string.act_mapnearap_toast_locating_failed),
          Toast.LENGTH_LONG).show();
    }
  }
}
