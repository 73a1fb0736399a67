package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;

/** Cancel on the More screen's download dialog: stops the download. */
final class DownloadCancelClickListener implements DialogInterface.OnClickListener {
    final MoreActivity activity;

    DownloadCancelClickListener(MoreActivity moreactivity) {
        activity = moreactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.downloadTask.cancel(true);
    }
}
