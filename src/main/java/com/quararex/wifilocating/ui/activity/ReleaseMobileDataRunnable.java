package com.quararex.wifilocating.ui.activity;

import com.quararex.wifilocating.netutil.WifiUtil;

final class ReleaseMobileDataRunnable implements Runnable {
    final WifiOneActivity activity;

    ReleaseMobileDataRunnable(WifiOneActivity wifioneactivity) {
        activity = wifioneactivity;
    }

    @Override
    public final void run() {
        // The flag is cleared before the call and set again when the switch-off fails, so a later
        // run (the screen's destroy) tries again.
        if (activity.mobileDataOn) {
            activity.mobileDataOn = false;
            try {
                WifiUtil.setMobileDataEnabled(false);
            } catch (Exception e) {
                activity.mobileDataOn = true;
            }
        }
    }
}
