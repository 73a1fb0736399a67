package com.quararex.login;

import android.content.Context;

import org.json.JSONObject;

/**
 * A queued data-collection record: stored, then sent with the batch, on the agent's thread.
 */
final class PostTask implements Runnable {
    private final Context context;
    private final JSONObject json;

    PostTask(Context context, JSONObject json) {
        this.context = context;
        this.json = json;
    }

    @Override
    public void run() {
        AnalyzeAgent.INSTANCE.sendBatch(context, json);
    }
}
