/*
 * Runs on the detail screen's work handler after an address query times out. It sets the tracer to
 * "addrErr", hides the progress bar and shows a locating-failed toast; nothing happens while the
 * activity is paused.
 */
package com.quararex.wifilocating.map.bmap;

import android.view.View;
import android.widget.Toast;

import com.pridato.wifinder17luyouqi.R;

final class AddressQueryFailedRunnable implements Runnable {
  final AddressQueryTimeoutThread parent;

  AddressQueryFailedRunnable(AddressQueryTimeoutThread parent) {
    this.parent = parent;
  }

  @Override
  public final void run() {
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
