package com.quararex.wifilocating.ui.activity;

final class ShowMessageDialogRunnable implements Runnable {
    final WifiOneBaseMessageHandler handler;
    final int dialogId;

    ShowMessageDialogRunnable(
            WifiOneBaseMessageHandler wifionebasemessagehandler, int id) {
        handler = wifionebasemessagehandler;
        dialogId = id;
    }

    @Override
    public final void run() {
        // Unlike WifiOneBaseUiHandler.showDialog, nothing checks target availability on this path.
        handler.activity.showMessageDialog(dialogId);
    }
}
