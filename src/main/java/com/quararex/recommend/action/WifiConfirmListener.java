/*
 * Handles the confirm button of the non-WiFi dialog from DownloadClickListener, starting the
 * download at once through DownloadScheduler.downloadNow with that listener's item and callback
 * rather than calling schedule again.
 */
package com.quararex.recommend.action;

import android.content.DialogInterface;

import com.quararex.recommend.download.DownloadScheduler;

final class WifiConfirmListener implements DialogInterface.OnClickListener {
    final DownloadClickListener parent;
    
    WifiConfirmListener(DownloadClickListener downloadClickListener) {
        parent = downloadClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadScheduler.init();
        DownloadScheduler.downloadNow(parent.item, parent.callback);
    }
}
