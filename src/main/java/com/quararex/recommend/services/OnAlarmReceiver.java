package com.quararex.recommend.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quararex.recommend.RecommendManager;
import com.quararex.recommend.core.AppManager;

/**
 * The service's alarm: runs the background jobs that are due (each keeps its own interval) and,
 * a minute later, marks failed downloads to be fetched again on Wi-Fi.
 */
public class OnAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppManager.getInstance().appId == null)
            return;
        AppManager.getInstance().resume(context);
        RecommendManager.refreshAppList(context, null);
        RecommendManager.refreshAppNameList(context, null);
        RecommendManager.uploadAppInfo(context, null);
        RecommendManager.uploadActionLog(context, null);
        RecommendManager.queryNotifyInfo(context, null);
        RecommendManager.getInstance().scheduleCleanup();
    }
}
