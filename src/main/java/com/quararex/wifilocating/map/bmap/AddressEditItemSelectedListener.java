/*
 * Recomputes the address-edit submit state whenever a spinner item is selected; clearing the
 * selection changes nothing, so the last state stays.
 */
package com.quararex.wifilocating.map.bmap;

import android.view.View;
import android.widget.AdapterView;

final class AddressEditItemSelectedListener implements
    AdapterView.OnItemSelectedListener {

  final MapAPAddressEditActivity activity;

  AddressEditItemSelectedListener(MapAPAddressEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemSelected(AdapterView parent, View paramView,
      int position, long arg3) {
    activity.updateSubmitState();
  }

  @Override
  public final void onNothingSelected(AdapterView arg0) {
    // do nothing
  }

}
