package com.quararex.wifilocating.map.bmap;

import com.quararex.wifilocating.ui.activity.support.ItemClickListener;

import org.json.JSONObject;

/**
 * Shows the info dialog of a tapped AP marker. The index is not used.
 */
final class NearAPTapListener implements ItemClickListener {
  final MapNearAPActivity activity;

  NearAPTapListener(MapNearAPActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(JSONObject item, int position) {
    MapNearAPActivity.showApInfoDialog(activity, item);
  }
}
