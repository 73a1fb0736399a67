package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;

final class WifiOneDismissClickListener implements DialogInterface.OnClickListener {
    final WifiOneActivity activity;

    WifiOneDismissClickListener(WifiOneActivity wifioneactivity) {
        activity = wifioneactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // cancel rather than dismiss, so the dialog's OnCancelListener also runs.
        dialog.cancel();
    }
}
