package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;

final class WifiOneOpenClickListener implements DialogInterface.OnClickListener {
    final WifiOneActivity activity;

    WifiOneOpenClickListener(WifiOneActivity wifioneactivity) {
        activity = wifioneactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Deferred to uiHandler, so the work runs after this click callback returns.
        activity.uiHandler.post(new WifiOneOpenRunnable(this));
    }
}
