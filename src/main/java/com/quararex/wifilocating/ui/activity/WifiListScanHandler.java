package com.quararex.wifilocating.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.netutil.WifiUtil;

final class WifiListScanHandler extends Handler {
    final WifiListActivity activity;
    private int retryCount;

    private WifiListScanHandler(WifiListActivity wifilistactivity) {
        super();
        retryCount = 0;
        activity = wifilistactivity;
    }

    WifiListScanHandler(
            WifiListActivity wifilistactivity, byte unused) {
        this(wifilistactivity);
    }

    protected final void scheduleScan() {
        // Skips sending when a scan is already queued, so two scan chains never run at once.
        if (!hasMessages(0)) {
            sendEmptyMessage(0);
        }
    }

    protected final void restartScan() {
        WifiListActivity.prepareRefresh(activity);
        // Removing first leaves exactly one scan message queued.
        removeMessages(0);
        sendEmptyMessage(0);
    }

    protected final void stopScan() {
        retryCount = 0;
        removeMessages(0);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (WifiUtil.startScan()) {
            if (activity.showLoading) {
                activity.uiHandler.setLoadingVisible(true);
            }

            this.retryCount = 0;
        } else {
            // After 3 failed starts in a row, the user is told and the loop stops. The counter
            // resets, so a later scheduleScan gets 3 more tries.
            retryCount += 1;
            if (retryCount >= 3) {
                retryCount = 0;
                activity.uiHandler
                        .showMessage(activity
                                .getString(R.string.wifi_fail_to_scan));
                return;
            }
        }

        // Scans repeat every 6 seconds until stopScan removes the pending message.
        sendEmptyMessageDelayed(0, 6000L);
    }
}
