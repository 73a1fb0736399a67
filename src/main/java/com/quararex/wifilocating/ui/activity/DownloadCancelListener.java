package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;

/** Cancel on the upgrade download: stops it and removes its notification. */
final class DownloadCancelListener implements DialogInterface.OnClickListener {
    final AppUpgradeActivity activity;

    DownloadCancelListener(AppUpgradeActivity appupgradeactivity) {
        activity = appupgradeactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.downloadTask.cancel(true);
        AppUpgradeActivity.cancelNotification(activity);
    }
}
