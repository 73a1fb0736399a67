package com.quararex.wifilocating.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;

final class WifiOneProgressDialog extends ProgressDialog {
    final WifiOneActivity activity;

    public WifiOneProgressDialog(
            WifiOneActivity wifioneactivity, Context context) {
        super(context);
        activity = wifioneactivity;
    }

    @Override
    public final void onBackPressed() {
        // Back cancels, which fires any cancel listener, and then finishes the activity as well.
        cancel();
        activity.finish();
    }
}
