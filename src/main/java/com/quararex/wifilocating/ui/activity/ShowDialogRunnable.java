package com.quararex.wifilocating.ui.activity;

final class ShowDialogRunnable implements Runnable {
    final WifiListUiHandler handler;
    final int dialogId;

    ShowDialogRunnable(WifiListUiHandler wifilistuihandler, int id) {
        handler = wifilistuihandler;
        dialogId = id;
    }

    @Override
    public final void run() {
        // Exceptions from showDialog stop here and never reach the handler's looper.
        try {
            handler.activity.showDialog(dialogId);
        } catch (Exception e) {
        }
    }
}
