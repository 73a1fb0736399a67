/*
 * Keeps one process-wide Handler in a static field: setHandler replaces it, and getHandler returns
 * the last one set, or null before any set.
 */
package com.quararex.wifilocating.service.scan;

import android.os.Handler;

final public class HandlerHolder {

    private static Handler handler;

    public static final Handler getHandler() {
        return HandlerHolder.handler;
    }

    public static final void setHandler(Handler handler) {
        HandlerHolder.handler = handler;
    }
}
