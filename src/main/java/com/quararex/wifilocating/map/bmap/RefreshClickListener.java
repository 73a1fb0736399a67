/*
 * Calls the activity's refreshLocation on each click of the bound view; the view argument is
 * unused.
 */
package com.quararex.wifilocating.map.bmap;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
  final MapAPDetailActivity activity;

  RefreshClickListener(MapAPDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View paramView) {
    activity.refreshLocation();
  }
}
