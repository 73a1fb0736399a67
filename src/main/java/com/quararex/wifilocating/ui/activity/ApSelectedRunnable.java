package com.quararex.wifilocating.ui.activity;

import com.quararex.wifilocating.ui.activity.support.AccessPoint;

/**
 * Carries the selected access point to onApSelected on the handler's looper.
 */
final class ApSelectedRunnable implements Runnable {
    final WifiOneBaseUiHandler handler;
    final AccessPoint ap;

    ApSelectedRunnable(WifiOneBaseUiHandler handler, AccessPoint ap) {
        super();
        this.handler = handler;
        this.ap = ap;
    }

    @Override
    public final void run() {
        this.handler.activity.onApSelected(ap);
    }
}
