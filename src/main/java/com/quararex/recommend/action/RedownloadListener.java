/*
 * Handles the confirm button of the damaged-file dialog opened by
 * RecommendHelper.startDownloadChecked. It finds the task recorded for the APK path, deletes that
 * file, cancels the task's notification and hands the task to DownloadScheduler to resume. If no
 * task matches the path, the click does nothing.
 */
package com.quararex.recommend.action;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.model.DownloadTask;
import com.quararex.recommend.download.DownloadScheduler;
import com.quararex.recommend.net.AppListCallback;
import com.quararex.recommend.util.common.DownloadTaskUtils;

import java.lang.ref.WeakReference;

final class RedownloadListener implements DialogInterface.OnClickListener {
    final String apkPath;
    final Activity activity;
    final AppListCallback callback;

    RedownloadListener(String path, Activity a, AppListCallback l) {
        apkPath = path;
        activity = a;
        callback = l;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadTask task = AppManager.getInstance().recordStore.findTaskByPath(apkPath);
        Activity act = activity;
        AppListCallback cb = callback;

        if (task != null) {
            // 清除文件
            DownloadTaskUtils.deleteFile(task.filePath);

            Context ctx = act.getApplicationContext();
            NotificationManager notificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(task.notificationId);
            // The callback is held only weakly by the task. paused is cleared and the callback
            // attached before resume is called, so both are in place when the scheduler receives
            // the task.
            task.listenerRef = new WeakReference<AppListCallback>(cb);
            task.paused = false;
            DownloadScheduler.init();
            DownloadScheduler.resume(task);
        }
    }
}
