/*
 * Handles a tap on the button of an app that is already downloaded. It looks up the download task
 * by the item's recoId and, if one exists, passes the task's file path to
 * RecommendHelper.startDownloadChecked, which installs it or offers a redownload. It then records
 * the click. When no task is found, nothing happens.
 */
package com.quararex.recommend.action;

import android.app.Activity;
import android.view.View;

import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.DownloadTask;
import com.quararex.recommend.net.AppListCallback;

final class InstallClickListener implements View.OnClickListener {
    final AppInfo item;
    final Activity activity;
    final AppListCallback callback;

    InstallClickListener(AppInfo appItem, Activity a, AppListCallback l) {
        item = appItem;
        activity = a;
        callback = l;
    }

    @Override
    public final void onClick(View v) {
        AppManager manager = AppManager.getInstance();
        DownloadTask task = manager.findTaskByRecoId(item.recoId);
        if (task != null) {
            RecommendHelper.startDownloadChecked(activity, callback, task.filePath, true);
            AppClickTracker.track(item.recoId);
        }
    }
}
