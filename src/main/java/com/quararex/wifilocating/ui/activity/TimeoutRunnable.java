package com.quararex.wifilocating.ui.activity;

final class TimeoutRunnable implements Runnable {
    final WifiOneBaseUiHandler handler;

    TimeoutRunnable(WifiOneBaseUiHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Calls onTimeout on the looper this handler was built with.
        handler.activity.onTimeout();
    }
}
