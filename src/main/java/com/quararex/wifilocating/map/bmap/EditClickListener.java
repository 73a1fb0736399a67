package com.quararex.wifilocating.map.bmap;

import android.view.View;

final class EditClickListener implements View.OnClickListener {
  final MapAPDetailActivity activity;

  EditClickListener(MapAPDetailActivity activity) {
    this.activity = activity;
  }

  /**
   * Holds no state; each click calls openAddressEditor on the activity.
   */
  @Override
  public final void onClick(View paramView) {
    activity.openAddressEditor();
  }
}
