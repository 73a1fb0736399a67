package com.quararex.wifilocating.ui.activity;

final class HideProgressRunnable implements Runnable {
    final WifiOneBaseMessageHandler handler;

    HideProgressRunnable(
            WifiOneBaseMessageHandler wifionebasemessagehandler) {
        handler = wifionebasemessagehandler;
    }

    @Override
    public final void run() {
        // Calls hideProgress on the thread that owns the message handler.
        handler.activity.hideProgress();
    }
}
