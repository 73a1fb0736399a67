package com.quararex.recommend.util.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quararex.recommend.action.RecommendParams;
import com.quararex.recommend.net.AppListCallback;
import com.quararex.recommend.net.HttpRequester;
import com.quararex.recommend.net.RequestQueue;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One queued request: request() runs on a worker thread, onResult() and the callback on the main
 * thread, after which the queue forgets the task.
 */
public abstract class RequestTask implements CancelSignal {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    protected final Context context;
    protected final AppListCallback callback;
    private volatile boolean cancelled;

    protected RequestTask(Context context, AppListCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** Tasks with the same key count as repeats of each other; by default every task is its own. */
    public long getKey() {
        return System.identityHashCode(this) & 0x7fffffffL;
    }

    protected abstract Map request(Bundle extras);

    protected void onResult(Map result) {
    }

    public final void execute(final Bundle extras, final Integer cookie) {
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                Map result;
                try {
                    result = request(extras);
                } catch (RuntimeException e) {
                    result = null;
                }
                final Map done = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RequestQueue.getInstance().removeTask(cookie.intValue());
                        onResult(done);
                        if (callback != null)
                            callback.onTaskFinished(errcode(done));
                    }
                });
            }
        });
    }

    /** GET url with the extras as its query. */
    protected Map get(String url, Bundle extras) {
        HttpRequester requester = new HttpRequester(context);
        if (extras != null) {
            for (String key : extras.keySet())
                requester.addParam(key, extras.getString(key));
        }
        return requester.httpGet(url);
    }

    /** POSTs the payload as a multipart file part, with the common parameters as fields. */
    protected Map upload(String url, byte[] payload) {
        HttpRequester requester = new HttpRequester(context);
        Bundle params = RecommendParams.buildCommonParams();
        for (String key : params.keySet())
            requester.addParam(key, params.getString(key));
        return requester.uploadMultipart(url, new ByteArrayInputStream(payload));
    }

    public static int errcode(Map result) {
        Object code = result == null ? null : result.get("errcode");
        return code instanceof Integer ? ((Integer) code).intValue() : 200;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
