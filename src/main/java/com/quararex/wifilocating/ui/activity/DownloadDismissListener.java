package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;

/** The upgrade screen ends when its download was cancelled (the installer's return ends it otherwise). */
final class DownloadDismissListener implements DialogInterface.OnDismissListener {
    final AppUpgradeActivity activity;

    DownloadDismissListener(AppUpgradeActivity appupgradeactivity) {
        activity = appupgradeactivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (activity.downloadTask != null && activity.downloadTask.isCancelled()) {
            activity.finish();
        }
    }
}
