/*
 * Runnable that makes RequestQueue dispatch, then reposts itself through its owning
 * UpdateScheduler, so a single post keeps the loop going.
 */
package com.quararex.recommend.util;

import com.quararex.recommend.net.RequestQueue;

final class UpdateTask implements Runnable {
    final UpdateScheduler owner;

    UpdateTask(UpdateScheduler scheduler) {
        owner = scheduler;
    }

    // Dispatches pending requests every 200 ms
    @Override
    public final void run() {
        RequestQueue.getInstance().dispatch();
        owner.handler.postDelayed(owner.refreshTask, 200L);
    }
}
