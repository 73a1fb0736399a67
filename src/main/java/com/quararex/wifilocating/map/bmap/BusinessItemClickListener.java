/*
 * Forwards a tap on the nearby-business list to BusinessNearbyActivity.openItem with the tapped
 * position; the row view and id are unused.
 */
package com.quararex.wifilocating.map.bmap;

import android.view.View;
import android.widget.AdapterView;

final class BusinessItemClickListener implements AdapterView.OnItemClickListener {

  final BusinessNearbyActivity activity;

  BusinessItemClickListener(BusinessNearbyActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView parent, View paramView,
      int position, long arg3) {

    BusinessNearbyActivity.openItem(activity, position);

  }

}
