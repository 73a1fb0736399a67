package com.quararex.wifilocating.ui.activity;

import android.os.Handler;
import android.os.Message;

final class WifiOneUiHandler extends Handler {
    final WifiOneActivity activity;

    WifiOneUiHandler(WifiOneActivity wifioneactivity) {
        super();
        activity = wifioneactivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // Message 0 expects an Integer dialog id in obj. Any failure, including another obj
            // type, finishes the activity.
            case 0:
                try {
                    activity.showDialog(((Integer) msg.obj).intValue());
                } catch (Exception e) {
                    activity.finish();
                }
            // Case 0 falls through to here.
            default:
                return;
        }
    }
}
