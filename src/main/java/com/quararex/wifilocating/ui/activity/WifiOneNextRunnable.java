/*
 * Runs the step that WifiOneNextClickListener posts to uiHandler, reaching the activity and its
 * handler only through the stored listener.
 */
package com.quararex.wifilocating.ui.activity;

final class WifiOneNextRunnable implements Runnable {
    final WifiOneNextClickListener listener;

    WifiOneNextRunnable(WifiOneNextClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    public final void run() {
        WifiListActivity.resetItems();
        // Handled as a timeout, after WifiListActivity.resetItems has run.
        listener.activity.uiHandler.onTimeout();
    }
}
