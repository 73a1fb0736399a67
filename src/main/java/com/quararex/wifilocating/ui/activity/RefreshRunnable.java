package com.quararex.wifilocating.ui.activity;

final class RefreshRunnable implements Runnable {
    final WifiOneBaseUiHandler handler;

    RefreshRunnable(
            WifiOneBaseUiHandler wifionebaseuihandler) {
        handler = wifionebaseuihandler;
    }

    @Override
    public final void run() {
        // Calls refresh on the looper this handler was built with.
        handler.activity.refresh();
    }
}
