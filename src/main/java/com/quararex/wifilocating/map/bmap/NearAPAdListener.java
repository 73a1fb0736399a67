package com.quararex.wifilocating.map.bmap;

import android.view.View;

final class NearAPAdListener implements cn.dorvemex.android.ads.m {
  final MapNearAPActivity activity;

  NearAPAdListener(MapNearAPActivity activity) {
    this.activity = activity;
  }

  /**
   * Shows the close button that NearAPCloseListener hides again.
   */
  @Override
  public final void a() {
    activity.adCloseButton.setVisibility(View.VISIBLE);
  }
}
