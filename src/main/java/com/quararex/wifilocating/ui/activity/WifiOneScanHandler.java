package com.quararex.wifilocating.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.netutil.WifiUtil;

final class WifiOneScanHandler extends Handler {
    final WifiOneActivity activity;
    private int retryCount;

    private WifiOneScanHandler(WifiOneActivity wifioneactivity) {
        super();
        retryCount = 0;
        activity = wifioneactivity;
    }

    WifiOneScanHandler(WifiOneActivity wifioneactivity, byte unused) {
        this(wifioneactivity);
    }

    final void reset() {
        retryCount = 0;
        removeMessages(0);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (WifiUtil.startScan()) {
            retryCount = 0;
        } else {
            // Three failed starts in a row show a long toast and stop rescheduling. The counter
            // resets for the next run.
            retryCount += 1;
            if (retryCount >= 3) {
                retryCount = 0;
                Toast.makeText(activity, R.string.wifi_fail_to_scan, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Otherwise the next scan runs in 6 seconds, until reset removes the pending message.
        sendEmptyMessageDelayed(0, 6000L);
    }
}
