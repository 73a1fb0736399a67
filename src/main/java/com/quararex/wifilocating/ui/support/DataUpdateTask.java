/*
 * Timer task that broadcasts the widget data-update action each time its timer fires, using the
 * context passed at construction.
 */
package com.quararex.wifilocating.ui.support;

import android.content.Context;
import android.content.Intent;

import java.util.TimerTask;

final class DataUpdateTask extends TimerTask {
    final DeskWidgetProvider provider;
    private Context          context;

    public DataUpdateTask(DeskWidgetProvider provider, Context context) {
        super();
        this.provider = provider;
        this.context = context;
    }

    @Override
    public final void run() {
        // The broadcast is implicit, so any receiver registered for this action string gets it.
        context.sendBroadcast(new Intent("com.quararex.wifilocating.action.WidgetUpdateData"));
    }

}
