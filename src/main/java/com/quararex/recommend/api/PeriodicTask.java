/*
 * Repeating job for RecommendService's handler: each run hands that handler a message whose what
 * is taskId and whose obj is the context, then queues this same instance again after delayMillis.
 */
package com.quararex.recommend.api;

import android.content.Context;
import android.os.Message;

public final class PeriodicTask implements Runnable {
    protected Context context;
    protected int taskId;
    protected long delayMillis;

    public PeriodicTask(Context context, int taskId, long delayMillis) {
        this.context = context;
        this.taskId = taskId;
        this.delayMillis = delayMillis;
    }

    // Posts the task id to the service handler, then reschedules itself
    @Override
    public final void run() {
        Message msg = new Message();
        msg.what = taskId;
        msg.obj = context;
        RecommendService.handler.sendMessage(msg);
        // Reposting this same object lets handler.removeCallbacks in RecommendService.stop cancel
        // the chain.
        RecommendService.handler.postDelayed(this, delayMillis);
    }
}
