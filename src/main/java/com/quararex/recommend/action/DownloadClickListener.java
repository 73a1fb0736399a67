/*
 * Handles a tap on a download or update button. It first logs a start and end statistics event,
 * tagged by whether the tap came from the list or the detail view. It then asks DownloadScheduler
 * to schedule the item and acts on the returned mode code. Mode -3 opens a confirmation dialog
 * whose WifiConfirmListener reads this listener's item and callback fields. Modes -2, 1 and 0 each
 * show a different toast, and any other code shows nothing.
 */
package com.quararex.recommend.action;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.stats.StatsReporter;
import com.quararex.recommend.download.DownloadScheduler;
import com.quararex.recommend.net.AppListCallback;
import com.quararex.recommend.util.ui.DialogHelper;

final class DownloadClickListener implements View.OnClickListener {
    final boolean fromList;
    final AppInfo item;
    final Context context;
    final Activity activity;
    final AppListCallback callback;
    
    DownloadClickListener(boolean fromList, AppInfo appItem, AppListCallback l, Activity a, Context ctx) {
        this.fromList = fromList;
        item = appItem;
        callback = l;
        activity = a;
        context = ctx;
    }

    @Override
    public final void onClick(View v) {
        if(fromList == true){
            StatsReporter.reportStart("download_from_list");
            StatsReporter.reportEnd("download_from_list");
        }else{
            StatsReporter.reportStart("download_from_detail");
            StatsReporter.reportEnd("download_from_detail");
        }
        DownloadScheduler.init();
        // init is called before schedule on every click, and WifiConfirmListener repeats the same
        // init-then-call order.
        int mode = DownloadScheduler.schedule(item, callback);
        if (mode == -3) {
            // 提示是否现在下载?
            DialogHelper helper = new DialogHelper(activity);
            helper.showDialog("提示", "当前网络不是WiFi，确定要下载吗", new WifiConfirmListener(this));
        } else if (mode == -2) {
            DialogHelper.showToast(context, item.name + "已经在下载队列中等待");
        } else if (mode == 1) {
            DialogHelper.showToast(context, item.name + "在WiFi联网后将自动下载");
        } else if (mode == 0) {
            DialogHelper.showToast(context, item.name + "已经加入队列等待下载");
        }
    }
}
