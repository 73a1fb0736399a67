package com.quararex.wifilocating.ui.activity;

final class ShowDialogRunnable3 implements Runnable {
    final WifiOneBaseMessageHandler handler;
    final int dialogId;

    ShowDialogRunnable3(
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
