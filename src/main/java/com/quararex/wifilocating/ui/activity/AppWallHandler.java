package com.quararex.wifilocating.ui.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Brings the app wall's background work to the main thread: the page's script calls (posted
 * runnables) and the end of an app download (message 1 installs the file in "path", 2 failed).
 */
final class AppWallHandler extends Handler {
    final AppWallActivity activity;

    AppWallHandler(AppWallActivity appwallactivity) {
        super();
        activity = appwallactivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        activity.loadingCount--;
        if (msg.what == 1) {
            activity.installApk(msg.getData());
        }
        activity.refreshInstalledState();
    }
}
