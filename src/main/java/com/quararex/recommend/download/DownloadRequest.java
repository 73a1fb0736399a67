/*
 * Runs one apk download as a request task. request hands the URL, folder, file name and resume
 * flag to HttpRequester, which calls back through the ProgressListener methods here. Each callback
 * looks up the download record in the shared record store by package name and writes sizes or
 * progress into it. onResult sets the final status, shows a notification, reports stats and queues
 * a status report. The setters must be called before the task runs, because request reads those
 * fields then.
 */
package com.quararex.recommend.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quararex.recommend.RecommendManager;
import com.quararex.recommend.action.RecommendParams;
import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.DownloadTask;
import com.quararex.recommend.net.AppListCallback;
import com.quararex.recommend.net.HttpRequester;
import com.quararex.recommend.net.ProgressListener;
import com.quararex.recommend.net.RequestQueue;
import com.quararex.recommend.stats.StatsReporter;
import com.quararex.recommend.task.StatusReportTask;
import com.quararex.recommend.util.task.RequestTask;
import com.quararex.recommend.util.ui.NotificationHelper;

import java.io.File;
import java.util.Map;

/**
 * Fetches one apk into its save folder and keeps its download record up to date.
 */
public class DownloadRequest extends RequestTask implements ProgressListener {
    /**
     * Protected so that ResumableDownloadRequest can set it to true in its constructor.
     */
    protected boolean isResume;
    private String packageName;
    private String saveDir;
    private String url;
    private String fileName;

    public DownloadRequest(Context context, AppListCallback listener) {
        super(context, listener);
    }

    public void setPackageName(String pkg) {
        packageName = pkg;
    }

    public void setSaveDir(String dir) {
        saveDir = dir;
    }

    public void setSource(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    /** Starts from the first byte again. */
    public void reset() {
        isResume = false;
    }

    /** The same apk URL is one download. */
    @Override
    public long getKey() {
        // Keys the task by the URL's hash, masked so it is never negative. For example, a hash of
        // -5 becomes 2147483643. The same URL always gives the same key.
        return url == null ? super.getKey() : url.hashCode() & 0x7fffffffL;
    }

    /**
     * The record is looked up again on each call, so a record that queue replaced is still found.
     * The result is null when no record has this package.
     */
    private DownloadTask record() {
        return AppManager.getInstance().recordStore.findByPackage(packageName);
    }

    @Override
    protected Map request(Bundle extras) {
        HttpRequester requester = new HttpRequester(context);
        requester.setProgressListener(this);
        // Passes this task as the cancel signal, so cancelling the task can stop the transfer.
        requester.setCancelSignal(this);
        return requester.download(context, url, saveDir, fileName, isResume);
    }

    @Override
    protected void onResult(Map result) {
        DownloadTask task = record();
        // Without a record there is nothing to update, so no notification, stats or report
        // follows.
        if (task == null)
            return;
        int code = errcode(result);
        // Codes 1 and 110 both count as success; every other code is a failure.
        boolean ok = code == 1 || code == 110;
        AppInfo info = AppManager.findAppInfo(task.appId);
        if (ok) {
            task.status = 4;
            task.filePath = (String) result.get("path");
            // The expected size is re-read from the finished file, so it matches the bytes
            // actually on disk.
            task.expectedSize = new File(task.filePath).length();
            Intent install = new Intent(Intent.ACTION_VIEW);
            // Tapping the notification opens the apk with the package-archive type, which starts
            // the installer.
            install.setDataAndType(Uri.fromFile(new File(task.filePath)), "application/vnd.android.package-archive");
            NotificationHelper.show(context, task.notificationId, task.getName(), "下载完成，点击安装", install, 0, 0);
        } else {
            task.status = 3;
            NotificationHelper.show(context, task.notificationId, task.getName(),
                    "下载失败: " + HttpRequester.getErrorMessage(code), null, 0, 0);
        }
        StatsReporter.report(ok ? "download_success" : "download_fail", task.appId);
        // The status report and the list update happen only while the app is still in the
        // in-memory list.
        if (info != null) {
            Bundle report = RecommendParams.buildReportParams(info, ok);
            RequestQueue.add(new StatusReportTask(context), report, false);
            RecommendManager.updateAppStatus(info);
        }
    }

    @Override
    public void onStart(String url) {
    }

    @Override
    public void onTotalSize(long size) {
        DownloadTask task = record();
        if (task != null)
            task.expectedSize = size;
    }

    @Override
    public void onResumeFrom(long offset) {
        // A resume offset counts as progress, so the bytes already on disk show at once.
        onProgress(offset);
    }

    @Override
    public void onProgress(long downloaded) {
        DownloadTask task = record();
        if (task != null)
            task.downloadedSize = downloaded;
    }

    @Override
    public void onComplete(String path) {
    }

    @Override
    public void onError(int code) {
    }

    @Override
    public void onAlreadyDownloaded(long size, String path) {
        // A file that is already complete is recorded as fully downloaded at its size.
        onProgress(size);
    }
}
