package com.quararex.wifilocating.ui.activity;

final class ShowMessageRunnable implements Runnable {
    final WifiListUiHandler handler;
    final String message;

    ShowMessageRunnable(WifiListUiHandler wifilistuihandler, String msg) {
        handler = wifilistuihandler;
        message = msg;
    }

    @Override
    public final void run() {
        // Runs on the UI handler's thread, so messageBar is touched there.
        handler.activity.messageBar.show(message);
    }
}
