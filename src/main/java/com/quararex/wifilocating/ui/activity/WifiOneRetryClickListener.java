package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;

final class WifiOneRetryClickListener implements DialogInterface.OnClickListener {
    final WifiOneActivity activity;

    WifiOneRetryClickListener(WifiOneActivity wifioneactivity) {
        activity = wifioneactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WifiListActivity.resetItems();
        // Retries the target stored on the activity, after WifiListActivity.resetItems has run.
        activity.startConnect(activity.targetSecurity, activity.targetSsid, activity.targetBssid);
    }
}
