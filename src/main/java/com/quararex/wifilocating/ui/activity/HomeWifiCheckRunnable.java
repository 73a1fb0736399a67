package com.quararex.wifilocating.ui.activity;

import com.quararex.wifilocating.netutil.WifiUtil;

/** The home screen's Wi-Fi check: switches Wi-Fi on when it is off and the phone is not in airplane mode. */
final class HomeWifiCheckRunnable implements Runnable {
    final HomeActivity activity;

    HomeWifiCheckRunnable(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public final void run() {
        if (!WifiUtil.isWifiEnabled() && !WifiUtil.isAirplaneModeOn()) {
            WifiUtil.enableWifi();
        }
    }
}
