package com.quararex.wifilocating.ui.activity;

final class ScanDoneRunnable implements Runnable {
    final WifiOneBaseUiHandler handler;

    ScanDoneRunnable(WifiOneBaseUiHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Calls onScanDone on the looper this handler was built with.
        handler.activity.onScanDone();
    }
}
