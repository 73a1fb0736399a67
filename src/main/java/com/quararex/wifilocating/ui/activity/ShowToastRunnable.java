package com.quararex.wifilocating.ui.activity;

final class ShowToastRunnable implements Runnable {
    final WifiOneBaseMessageHandler handler;
    final String message;

    ShowToastRunnable(
            WifiOneBaseMessageHandler wifionebasemessagehandler, String msg) {
        handler = wifionebasemessagehandler;
        message = msg;
    }

    @Override
    public final void run() {
        // Defers showToast to the handler's thread, so callers on other threads can use it.
        handler.activity.showToast(message);
    }
}
