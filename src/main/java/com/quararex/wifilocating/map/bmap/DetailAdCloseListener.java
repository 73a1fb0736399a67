/*
 * On a click, hides the ad container together with its close button, so neither stays on screen.
 */
package com.quararex.wifilocating.map.bmap;

import android.view.View;

final class DetailAdCloseListener implements View.OnClickListener {
  final MapAPDetailActivity activity;

  DetailAdCloseListener(MapAPDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.adCloseButton.setVisibility(View.GONE);
    activity.adContainer.setVisibility(View.GONE);
  }
}
