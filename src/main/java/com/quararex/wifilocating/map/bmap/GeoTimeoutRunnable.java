/*
 * Handles a forward-geocode timeout on the activity's handler. It replaces "geoing" with "geoErr",
 * shows a submit-failed toast, closes the progress display and enables submit again for a retry.
 * Nothing runs while paused.
 */
package com.quararex.wifilocating.map.bmap;

import android.widget.Toast;

import com.pridato.wifinder17luyouqi.R;

final class GeoTimeoutRunnable implements Runnable {

  final AddressEditTimeoutThread parent;

  GeoTimeoutRunnable(AddressEditTimeoutThread parent) {
    this.parent = parent;
  }

  @Override
  public final void run() {
    if (!this.parent.activity.paused) {
      this.parent.activity.tracer.setKeyword("geoErr");

      Toast
          .makeText(this.parent.activity, this.parent.activity
              .getString(R.string.act_mapapaddress_edit_submit_failed),
              Toast.LENGTH_LONG).show();
      this.parent.activity.dismissProgress();
      this.parent.activity.submitButton.setEnabled(true);
    }
  }

}
