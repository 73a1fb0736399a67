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
        // Exceptions from showDialog stop here and never reach the handler's looper. The built
        // text goes nowhere.
        try {
            handler.activity.showDialog(dialogId);
        } catch (Exception e) {
            String errorMsg = (new StringBuilder())
                    .append("Error while showing the dialog:").append(dialogId)
                    .append(" ").append(e.getMessage()).toString();
        }
    }
}
