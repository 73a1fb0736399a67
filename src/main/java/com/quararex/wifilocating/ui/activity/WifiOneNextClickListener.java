package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;

final class WifiOneNextClickListener implements DialogInterface.OnClickListener {
    final WifiOneActivity activity;

    WifiOneNextClickListener(WifiOneActivity wifioneactivity) {
        activity = wifioneactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Deferred to uiHandler, so the work runs after this click callback returns.
        activity.uiHandler.post(new WifiOneNextRunnable(this));
    }
}
