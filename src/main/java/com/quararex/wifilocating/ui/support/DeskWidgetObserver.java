/*
 * Content observer that forwards each change notification by posting the given Runnable on the
 * handler, so the task runs on that handler's thread rather than inside the observer callback.
 */
package com.quararex.wifilocating.ui.support;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Posts the given task on the handler whenever the observed content changes.
 */
public final class DeskWidgetObserver extends ContentObserver {
    final DeskWidgetProvider provider;
    private Handler          handler;
    private Runnable         task;

    public DeskWidgetObserver(DeskWidgetProvider p, Handler handler, Runnable task) {
        super(handler);
        this.provider = p;
        this.handler = handler;
        this.task = task;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Any exception from posting is swallowed, so a failed post just drops this change.
        try {
            handler.post(task);
        } catch (Exception e) {
        }
    }

}
