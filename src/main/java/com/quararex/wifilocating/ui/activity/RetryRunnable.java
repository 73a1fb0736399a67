package com.quararex.wifilocating.ui.activity;

final class RetryRunnable implements Runnable {
    final WifiOneBaseUiHandler handler;

    RetryRunnable(WifiOneBaseUiHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Calls onRetry on the looper this handler was built with.
        handler.activity.onRetry();
    }
}
