/*
 * Content observer that WebSearchProvider registers on the mobile_data setting; each change posts
 * the given task, a GprsChangedTask there, onto the handler so that it runs on that handler's
 * thread.
 */
package com.quararex.wifilocating.ui.support;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Posts the given task on the handler whenever the observed setting changes.
 */
public final class MobileDataObserver extends ContentObserver {
    final WebSearchProvider provider;
    private Handler          handler;
    private Runnable         task;
    public MobileDataObserver(WebSearchProvider p, Handler handler, Runnable task) {
        super(handler);
        this.provider = p;
        this.handler = handler;
        this.task = task;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Posting errors are swallowed, so a failed post only loses that one notification.
        try{
            handler.post(task);
        }catch(Exception e){
        } 
    }

}
