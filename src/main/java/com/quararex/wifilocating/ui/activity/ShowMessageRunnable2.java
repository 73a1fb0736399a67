package com.quararex.wifilocating.ui.activity;

final class ShowMessageRunnable2 implements Runnable {
    final WifiOneBaseMessageHandler handler;
    final String message;

    ShowMessageRunnable2(
            WifiOneBaseMessageHandler wifionebasemessagehandler, String msg) {
        handler = wifionebasemessagehandler;
        message = msg;
    }

    @Override
    public final void run() {
        // Passed to showMessage as is. No empty-text check happens on this path.
        handler.activity.showMessage(message);
    }
}
