package com.quararex.wifilocating.ui.activity;

final class ShowConnectDialogRunnable implements Runnable {
    final WifiOneBaseUiHandler handler;
    final int dialogId;

    ShowConnectDialogRunnable(
            WifiOneBaseUiHandler wifionebaseuihandler, int id) {
        handler = wifionebaseuihandler;
        dialogId = id;
    }

    @Override
    public final void run() {
        // Target availability was checked when this was posted, not at run time.
        handler.activity.showConnectDialog(dialogId);
    }
}
