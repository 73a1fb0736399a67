/*
 * Runnable that asks TransitionIntentService to handle a mobile-data change; WebSearchProvider's
 * mobile_data observer posts it on each change of that setting.
 */
package com.quararex.wifilocating.ui.support;

import android.content.Context;
import android.content.Intent;

import com.quararex.wifilocating.ui.activity.support.TransitionIntentService;

public final class GprsChangedTask implements Runnable {
    final WebSearchProvider provider;
    private Context          context;

    public GprsChangedTask(WebSearchProvider p, Context context) {
        this.provider = p;
        this.context = context;
    }

    @Override
    public final void run() {
        // Any exception from building the intent or starting the service is ignored, so the change
        // is dropped without notice.
        try{
            Intent i = new Intent(this.context, TransitionIntentService.class);
            i.setAction("action.appwidget.GPRS.changed");
            this.context.startService(i);            
        }catch(Exception e){
        }
    }

}
