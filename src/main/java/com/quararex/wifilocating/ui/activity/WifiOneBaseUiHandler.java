package com.quararex.wifilocating.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quararex.wifilocating.ui.activity.support.AccessPoint;

/**
 * Runs activity callbacks on the given looper. Apart from showDialog and handleMessage, each
 * method only posts a runnable.
 */
final class WifiOneBaseUiHandler extends Handler {
    final WifiOneBaseActivity activity;

    WifiOneBaseUiHandler(WifiOneBaseActivity wifionebaseactivity,
                         Looper looper) {
        super(looper);
        activity = wifionebaseactivity;
    }

    protected final void refresh() {
        post(new RefreshRunnable(this));
    }

    protected final void showDialog(int dialogId) {
        // Target availability is checked now, on the caller's thread, not when the dialog shows.
        // An unavailable target finishes the activity instead.
        if (activity.isTargetAvailable(activity.targetBssid, activity.targetSecurity)) {
            post(new ShowConnectDialogRunnable(this, dialogId));
            return;
        } else {
            activity.finish();
            return;
        }
    }

    protected final void onApSelected(AccessPoint ap) {
        post(new ApSelectedRunnable(this, ap));
    }

    protected final void refreshActivity() {
        post(new RefreshActivityRunnable(this));
    }

    protected final void onApFailed(AccessPoint ap) {
        post(new ApFailedRunnable(this, ap));
    }

    protected final void onConnectChanged() {
        post(new ConnectChangedRunnable(this));
    }

    protected final void onScanDone() {
        post(new ScanDoneRunnable(this));
    }

    protected final void onTimeout() {
        post(new TimeoutRunnable(this));
    }

    protected final void onRetry() {
        post(new RetryRunnable(this));
    }

    protected final void onStateChanged() {
        post(new StateChangedRunnable(this));
    }

    protected final void onCancelled() {
        post(new CancelRunnable(this));
    }

    /**
     * Sent messages, unlike posted runnables, go to handleUiMessage.
     */
    @Override
    public final void handleMessage(Message msg) {
        activity.handleUiMessage(msg);
    }
}
