/*
 * Being a Runnable, it can be posted on a handler, for example as the task a DeskWidgetObserver
 * runs on each change.
 */
package com.quararex.wifilocating.ui.support;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts the widget switch update action.
 */
public final class SwitchUpdateBroadcast implements Runnable {

    final DeskWidgetProvider provider;
    private Context          context;

    public SwitchUpdateBroadcast(DeskWidgetProvider p, Context context) {
        this.provider = p;
        this.context = context;
    }

    @Override
    public final void run() {
        // Failures to send are swallowed, so the caller never sees an exception.
        try {
            Intent intent = new Intent();
            intent.setAction("com.quararex.wifilocating.action.WidgetSwitchUpdate");
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

}
