package com.quararex.recommend.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quararex.recommend.RecommendManager;

/**
 * Runs the background service's periodic jobs: 0 app-list cache, 1 installed-app report, 2 action
 * log, 3 package names, install changes and today's notice.
 */
final class ServiceHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        Context context = (Context) msg.obj;
        switch (msg.what) {
        case 0:
            RecommendManager.refreshAppList(context, null);
            break;
        case 1:
            RecommendManager.uploadAppInfo(context, null);
            break;
        case 2:
            RecommendManager.uploadActionLog(context, null);
            break;
        case 3:
            RecommendManager.refreshAppNameList(context, null);
            RecommendManager.syncInstalledApps();
            RecommendManager.queryNotifyInfo(context, null);
            break;
        }
    }
}
