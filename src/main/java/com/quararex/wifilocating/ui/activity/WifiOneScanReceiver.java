package com.quararex.wifilocating.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WifiOneScanReceiver extends BroadcastReceiver {
    final WifiOneActivity activity;

    WifiOneScanReceiver(WifiOneActivity wifioneactivity) {
        super();
        activity = wifioneactivity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Every received intent is passed on. Only the receiver's registration decides which
        // intents arrive.
        WifiOneActivity.handleWifiIntent(activity, intent);
    }
}
