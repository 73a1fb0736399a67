package com.quararex.wifilocating.ui.activity;

import com.quararex.wifilocating.netutil.WifiUtil;

final class ReleaseMobileDataRunnable implements Runnable {
    final WifiOneActivity activity;

    ReleaseMobileDataRunnable(WifiOneActivity wifioneactivity) {
        activity = wifioneactivity;
    }

    @Override
    public final void run() {
        // The flag is cleared before the call, so a failed switch-off is not retried by a later
        // run.
        if (activity.mobileDataOn) {
            activity.mobileDataOn = false;
            try {
                WifiUtil.setMobileDataEnabled(false);
            } catch (Exception e) {
                String msg = "Error while closing the MobileDataConnection in background."
                        + e.getMessage();
            }
        }
    }
}
