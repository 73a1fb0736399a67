package com.quararex.wifilocating.ui.activity;

final class RefreshActivityRunnable implements Runnable {
    final WifiOneBaseUiHandler handler;

    RefreshActivityRunnable(
            WifiOneBaseUiHandler wifionebaseuihandler) {
        handler = wifionebaseuihandler;
    }

    @Override
    public final void run() {
        // Calls refreshActivity on the looper this handler was built with.
        handler.activity.refreshActivity();
    }
}
