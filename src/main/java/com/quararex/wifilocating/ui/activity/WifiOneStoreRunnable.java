package com.quararex.wifilocating.ui.activity;

final class WifiOneStoreRunnable implements Runnable {
    final WifiOneActivity activity;

    WifiOneStoreRunnable(WifiOneActivity wifioneactivity) {
        activity = wifioneactivity;
    }

    @Override
    public final void run() {
        // saveTarget takes security, BSSID, SSID, password. startConnect takes SSID before BSSID.
        WifiOneBaseActivity.saveTarget(activity, activity.targetSecurity, activity.targetBssid,
                activity.targetSsid, activity.targetPassword);
    }
}
