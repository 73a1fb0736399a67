/*
 * A tap on the detail map's marker redraws the address view through the activity; the tapped
 * item's JSON and position are ignored.
 */
package com.quararex.wifilocating.map.bmap;

import com.quararex.wifilocating.ui.activity.support.ItemClickListener;

import org.json.JSONObject;

final class DetailTapCallback implements ItemClickListener {
  final DetailLoadRunnable parent;

  DetailTapCallback(DetailLoadRunnable parent) {
    this.parent = parent;
  }

  @Override
  public final void onItemClick(JSONObject paramJSONObject,
      int position) {
    parent.activity.refreshAddressView();
  }
}
