package com.quararex.recommend.stats;

import android.content.Context;

import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.net.RequestQueue;
import com.quararex.recommend.task.ActionLogTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's events and the page's actions, kept in order as the action log that ActionLogTask
 * uploads; a real-time action sends the log at once.
 */
public final class StatsReporter {
    private static final List<String> log = new ArrayList<String>();

    private static void record(String kind, String event, String arg) {
        JSONObject line = new JSONObject();
        try {
            line.put("t", System.currentTimeMillis());
            line.put("k", kind);
            line.put("e", event);
            if (arg != null)
                line.put("a", arg);
        } catch (JSONException e) {
            return;
        }
        synchronized (log) {
            log.add(line.toString());
        }
    }

    public static void report(String event, String appId) {
        record("event", event, appId);
    }

    public static void reportStart(String event) {
        record("start", event, null);
    }

    public static void reportEnd(String event) {
        record("end", event, null);
    }

    public static void onEvent(String event) {
        record("start", event, null);
    }

    public static void onEventEnd(String event) {
        record("end", event, null);
    }

    public static void reportAction(String action) {
        record("action", action, null);
    }

    public static void reportAction(String action, String url) {
        record("action", action, url);
    }

    public static void reportRealTimeAction(String action) {
        reportRealTimeAction(action, null);
    }

    public static void reportRealTimeAction(String action, String url) {
        record("action", action, url);
        Context context = AppManager.getInstance().getContext();
        if (context == null)
            return;
        ActionLogTask task = new ActionLogTask(context, null);
        byte[] data = task.buildPayload();
        if (data != null) {
            task.setPayload(data);
            RequestQueue.add(task, null, true);
        }
    }

    /** The lines not yet sent. */
    public static List<String> snapshot() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    /** Drops the first count lines once they are sent. */
    public static void drop(int count) {
        synchronized (log) {
            log.subList(0, Math.min(count, log.size())).clear();
        }
    }
}
