package com.quararex.wifilocating.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.quararex.wifilocating.application.GlobalApplication;

/**
 * The desk-widget guide of the Wi-Fi list: a message shows the reminder dialog; once the guide
 * has been opened the reminder is not shown again.
 */
final class WidgetGuideHandler extends Handler {
    final WifiListActivity activity;

    WidgetGuideHandler(WifiListActivity wifilistactivity) {
        super();
        activity = wifilistactivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        activity.uiHandler.showDialog(WifiListActivity.DIALOG_WIDGET_GUIDE);
    }

    final void onGuideOpened() {
        GlobalApplication.getInstance().getPreferenceStore().clearInstallWidgetRemindNeeded();
    }
}
