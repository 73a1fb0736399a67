package com.quararex.wifilocating.ui.activity;

import android.widget.TextView;

/**
 * Kept in the row's tag so getView can skip findViewById for recycled rows.
 */
final class WifiListItemHolder {
    final WifiListAdapter adapter;
    TextView text;

    WifiListItemHolder(WifiListAdapter wifilistadapter) {
        adapter = wifilistadapter;
    }
}
