package com.quararex.wifilocating.map.bmap;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
  final MapAPDetailActivity activity;

  ActionClickListener(MapAPDetailActivity activity) {
    this.activity = activity;
  }

  /**
   * Holds no state; each click calls runAction on the activity.
   */
  @Override
  public final void onClick(View paramView) {
    activity.runAction();
  }
}
