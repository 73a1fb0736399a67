package com.quararex.wifilocating.ui.activity;

final class ConnectChangedRunnable implements Runnable {
    final WifiOneBaseUiHandler handler;

    ConnectChangedRunnable(WifiOneBaseUiHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Calls onConnectChanged on the looper this handler was built with.
        handler.activity.onConnectChanged();
    }
}
