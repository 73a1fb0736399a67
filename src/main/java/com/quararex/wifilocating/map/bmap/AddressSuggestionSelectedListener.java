package com.quararex.wifilocating.map.bmap;

import android.view.View;
import android.widget.AdapterView;

final class AddressSuggestionSelectedListener implements
    AdapterView.OnItemSelectedListener {

  final MapAPAddressEditActivity activity;

  AddressSuggestionSelectedListener(MapAPAddressEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemSelected(AdapterView parent, View paramView,
      int position, long arg3) {
    // hide the selected view
    paramView.setVisibility(View.GONE);

    // The first call only sets initialSelectionDone and, on the first run, fills in a non-empty
    // preset owner.
    // Later calls copy the chosen suggestion.
    if (activity.initialSelectionDone) {
      // 已经加载过一次后直接取出所选
      activity.ownerEdit.setText(activity.ownerAdapter.getItem(position)
          .toString());
      activity.updateSubmitState();
    }
    else {
      // 第一次加载时加载预置owner
      activity.initialSelectionDone = true;
      if (activity.firstRun) {
        activity.firstRun = false;
        if (!activity.owner.equalsIgnoreCase("")) {
          activity.ownerEdit.setText(activity.owner);
          activity.updateSubmitState();
        }
      }
    }
  }

  @Override
  public final void onNothingSelected(AdapterView arg0) {

  }

}
