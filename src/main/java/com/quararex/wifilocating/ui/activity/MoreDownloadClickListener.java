package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;

import com.quararex.wifilocating.db.UpdateInfo;

/** OK on "new version detected": downloads it. */
final class MoreDownloadClickListener implements DialogInterface.OnClickListener {
    final MoreActivity activity;
    final UpdateInfo updateInfo;

    MoreDownloadClickListener(MoreActivity moreactivity, UpdateInfo info) {
        activity = moreactivity;
        updateInfo = info;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MoreActivity.startDownload(activity, updateInfo);
    }
}
