/*
 * Timer task that asks TransitionIntentService to request search keywords; WebSearchProvider
 * schedules it ten seconds after the first update, then every two hours.
 */
package com.quararex.wifilocating.ui.support;

import android.content.Context;
import android.content.Intent;

import com.quararex.wifilocating.ui.activity.support.TransitionIntentService;

import java.util.TimerTask;

final class KeywordsRequestTask extends TimerTask {
    final WebSearchProvider provider;
    private Context                   context;

    public KeywordsRequestTask(WebSearchProvider provider, Context context) {
        super();
        this.provider = provider;
        this.context = context;
    }

    @Override
    public final void run() {
        Intent i = new Intent(this.context, TransitionIntentService.class);
        i.setAction("action.appwidget.request.keywords");
        // Unlike GprsChangedTask, there is no catch here: an exception from startService leaves
        // run, and a java.util.Timer thread ends when a task throws, cancelling later runs.
        this.context.startService(i);
    }
}
