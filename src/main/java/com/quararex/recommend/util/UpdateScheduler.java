/*
 * Process-wide singleton, built when the class loads, that runs the UpdateTask loop; each
 * startRefresh call posts the loop's runnable once more.
 */
package com.quararex.recommend.util;

import android.os.Handler;

public final class UpdateScheduler {
    Handler handler;
    Runnable refreshTask;
    private static UpdateScheduler instance = new UpdateScheduler();

    public static UpdateScheduler getInstance() {
        return instance;
    }

    private UpdateScheduler() {
        // new Handler() binds to the loading thread's Looper, so the class must first be used on a
        // thread that has one.
        handler = new Handler();
        refreshTask = new UpdateTask(this);
    }

    public final void startRefresh() {
        handler.post(refreshTask);
    }

}
