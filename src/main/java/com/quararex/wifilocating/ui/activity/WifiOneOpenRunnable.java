package com.quararex.wifilocating.ui.activity;

final class WifiOneOpenRunnable implements Runnable {
    final WifiOneOpenClickListener listener;

    WifiOneOpenRunnable(WifiOneOpenClickListener wifioneopenclicklistener) {
        listener = wifioneopenclicklistener;
    }

    @Override
    public final void run() {
        WifiListActivity.resetItems();
        // Handled as a timeout, after WifiListActivity.resetItems has run.
        listener.activity.uiHandler.onTimeout();
    }
}
