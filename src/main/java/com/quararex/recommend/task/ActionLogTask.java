package com.quararex.recommend.task;

import android.content.Context;
import android.os.Bundle;

import com.quararex.recommend.action.RecommendHelper;
import com.quararex.recommend.action.RecommendPrefs;
import com.quararex.recommend.net.AppListCallback;
import com.quararex.recommend.stats.StatsReporter;
import com.quararex.recommend.util.task.RequestTask;

import java.util.List;
import java.util.Map;

/**
 * Uploads the action log (gzipped JSON lines) and drops the lines it sent.
 */
public final class ActionLogTask extends RequestTask {
    private byte[] payload;
    private int lines;

    public ActionLogTask(Context context, AppListCallback callback) {
        super(context, callback);
    }

    /** Null when there is nothing to send. */
    public byte[] buildPayload() {
        List<String> log = StatsReporter.snapshot();
        if (log.isEmpty())
            return null;
        lines = log.size();
        StringBuilder text = new StringBuilder();
        for (String line : log)
            text.append(line).append('\n');
        try {
            return RecommendHelper.gzipCompress(text.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    public void setPayload(byte[] data) {
        payload = data;
    }

    @Override
    protected Map request(Bundle extras) {
        return upload("http://recommend.example/api/actionlog", payload);
    }

    @Override
    protected void onResult(Map result) {
        if (errcode(result) == 1) {
            StatsReporter.drop(lines);
            RecommendPrefs.putCurrentTime(context, "l_time_uploadactionlog");
        }
    }
}
