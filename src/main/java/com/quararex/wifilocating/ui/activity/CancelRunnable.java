package com.quararex.wifilocating.ui.activity;

final class CancelRunnable implements Runnable {
    final WifiOneBaseUiHandler handler;

    CancelRunnable(WifiOneBaseUiHandler wifionebaseuihandler) {
        handler = wifionebaseuihandler;
    }

    @Override
    public final void run() {
        // Calls onCancelled on the looper this handler was built with.
        handler.activity.onCancelled();
    }
}
