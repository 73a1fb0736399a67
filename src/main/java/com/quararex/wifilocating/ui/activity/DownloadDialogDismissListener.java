package com.quararex.wifilocating.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

/** A cancelled download leaves no progress notification behind. */
final class DownloadDialogDismissListener implements DialogInterface.OnDismissListener {
    final MoreActivity activity;

    DownloadDialogDismissListener(MoreActivity moreactivity) {
        activity = moreactivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (activity.downloadTask != null && activity.downloadTask.isCancelled()) {
            ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
        }
    }
}
