package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;

/** Upgrade on "what's new": downloads the new version. */
final class UpgradeConfirmListener implements DialogInterface.OnClickListener {
    final AppUpgradeActivity activity;

    UpgradeConfirmListener(AppUpgradeActivity appupgradeactivity) {
        activity = appupgradeactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppUpgradeActivity.startDownload(activity, activity.versionInfo);
    }
}
