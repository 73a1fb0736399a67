package com.quararex.wifilocating.ui.activity;

final class StateChangedRunnable implements Runnable {
    final WifiOneBaseUiHandler handler;

    StateChangedRunnable(WifiOneBaseUiHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Calls onStateChanged on the looper this handler was built with.
        handler.activity.onStateChanged();
    }
}
