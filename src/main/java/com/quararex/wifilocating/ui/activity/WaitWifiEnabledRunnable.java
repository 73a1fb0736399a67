package com.quararex.wifilocating.ui.activity;

import android.net.wifi.WifiManager;

import com.pridato.wifinder17luyouqi.R;

final class WaitWifiEnabledRunnable implements Runnable {
    final WifiOneActivity activity;

    WaitWifiEnabledRunnable(WifiOneActivity wifioneactivity) {
        activity = wifioneactivity;
    }

    /**
     * Blocks with no time limit, polling every 2 seconds, so run it off the main thread. An
     * interrupt does not end the wait.
     */
    @Override
    public final void run() {
        while (activity.wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        activity.uiHandler.showDialog(R.string.act_wifione_dlg_msg_open_top10_trying_not_want_open_2G);
    }
}
