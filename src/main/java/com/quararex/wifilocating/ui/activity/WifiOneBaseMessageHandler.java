package com.quararex.wifilocating.ui.activity;

import android.os.Handler;

/**
 * The no-argument Handler constructor binds to the creating thread's looper. Every method here
 * only posts.
 */
final class WifiOneBaseMessageHandler extends Handler {
    final WifiOneBaseActivity activity;

    WifiOneBaseMessageHandler(
            WifiOneBaseActivity wifionebaseactivity) {
        super();
        activity = wifionebaseactivity;
    }

    protected final void hideProgress() {
        post(new HideProgressRunnable(this));
    }

    protected final void showDialog(int dialogId) {
        post(new ShowMessageDialogRunnable(this, dialogId));
    }

    protected final void showMessage(String message) {
        post(new ShowProgressMessageRunnable(this, message));
    }

    protected final void showToast(String msg) {
        post(new ShowToastRunnable(this, msg));
    }
}
