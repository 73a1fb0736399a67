package com.quararex.recommend.task;

import android.content.Context;
import android.os.Bundle;

import com.quararex.recommend.util.task.RequestTask;

import java.util.Map;

/**
 * Reports a download/install/uninstall of one app (extras from RecommendParams.buildReportParams).
 */
public final class StatusReportTask extends RequestTask {
    public StatusReportTask(Context context) {
        super(context, null);
    }

    @Override
    protected Map request(Bundle extras) {
        return get("http://recommend.example/api/report", extras);
    }
}
