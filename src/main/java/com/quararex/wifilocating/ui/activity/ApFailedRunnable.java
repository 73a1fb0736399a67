package com.quararex.wifilocating.ui.activity;

import com.quararex.wifilocating.ui.activity.support.AccessPoint;

/**
 * Carries the failed access point to onApFailed on the handler's looper.
 */
final class ApFailedRunnable implements Runnable {
    final WifiOneBaseUiHandler handler;
    final AccessPoint ap;

    ApFailedRunnable(WifiOneBaseUiHandler handler, AccessPoint ap) {
        super();
        this.handler = handler;
        this.ap = ap;
    }

    @Override
    public final void run() {
        this.handler.activity.onApFailed(ap);
    }
}
