package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class WifiOneKeyListener implements DialogInterface.OnKeyListener {
    final WifiOneActivity activity;

    WifiOneKeyListener(WifiOneActivity wifioneactivity) {
        activity = wifioneactivity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode,
                               KeyEvent event) {
        // Result 1 is reported only after more than one try. Returning false leaves the event
        // unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            if (activity.tryCount > 1) {
                activity.reportResult(1);
            }
            activity.finish();
        }
        return false;
    }
}
