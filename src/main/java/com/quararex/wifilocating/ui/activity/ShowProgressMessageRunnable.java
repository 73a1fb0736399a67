package com.quararex.wifilocating.ui.activity;

final class ShowProgressMessageRunnable implements Runnable {
    final WifiOneBaseMessageHandler handler;
    final String message;

    ShowProgressMessageRunnable(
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
