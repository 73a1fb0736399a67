package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;

final class WifiOneCloseClickListener implements DialogInterface.OnClickListener {
    final WifiOneActivity activity;

    WifiOneCloseClickListener(WifiOneActivity wifioneactivity) {
        activity = wifioneactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Close reports result 0. Back in WifiOneKeyListener reports 1.
        activity.reportResult(0);
    }
}
