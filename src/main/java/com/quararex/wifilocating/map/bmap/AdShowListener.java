package com.quararex.wifilocating.map.bmap;

import android.view.View;

final class AdShowListener implements cn.dorvemex.android.ads.m {
  final MapAPDetailActivity activity;

  AdShowListener(MapAPDetailActivity activity) {
    this.activity = activity;
  }

  /**
   * Shows the close button that DetailAdCloseListener hides again.
   */
  @Override
  public final void a() {
    activity.adCloseButton.setVisibility(View.VISIBLE);
  }
}
