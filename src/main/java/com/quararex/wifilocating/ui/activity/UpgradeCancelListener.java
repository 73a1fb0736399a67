package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;

/** Cancel on "what's new": leaves the upgrade screen. */
final class UpgradeCancelListener implements DialogInterface.OnClickListener {
    final AppUpgradeActivity activity;

    UpgradeCancelListener(AppUpgradeActivity appupgradeactivity) {
        activity = appupgradeactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
