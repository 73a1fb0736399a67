/*
 * Keeps the download records in AppManager's shared store. schedule and downloadNow create a fresh
 * record for a package and replace any older one, and resume puts an existing record back as
 * pending. None of these start a transfer; each call to refresh starts the pending, unpaused
 * records that are allowed to run. refresh then posts a percent notification for running records
 * whose byte count has changed. shownProgress remembers the last count posted for each record, so
 * unchanged progress is not posted again.
 */
package com.quararex.recommend.download;

import com.quararex.recommend.action.DownloadStarter;
import com.quararex.recommend.action.RecommendPrefs;
import com.quararex.recommend.action.StoragePaths;
import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.DownloadRecordStore;
import com.quararex.recommend.model.DownloadTask;
import com.quararex.recommend.model.device.NetworkState;
import com.quararex.recommend.net.AppListCallback;
import com.quararex.recommend.stats.StatsReporter;
import com.quararex.recommend.util.ui.NotificationHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The download records: queues apps for download and, on every refresh, starts the pending ones
 * and shows the progress of the running ones.
 */
public final class DownloadScheduler {
    private static final DownloadScheduler instance = new DownloadScheduler();
    /**
     * Each queued record takes the next id, so records shown at the same time do not share a
     * notification.
     */
    private static int nextNotificationId = 0x52d0;
    /**
     * Holds the last downloadedSize shown for each running record. An entry is dropped once its
     * record stops running or has no known size.
     */
    private static final Map<DownloadTask, Long> shownProgress = new HashMap<DownloadTask, Long>();

    public static DownloadScheduler getInstance() {
        return instance;
    }

    /** Makes sure the apk folder is there. */
    public static void init() {
        new File(StoragePaths.getApkDir()).mkdirs();
    }

    /**
     * -2 already queued, -3 not on Wi-Fi (the user has to confirm), 1 waits for Wi-Fi (Wi-Fi-only
     * setting), 0 queued.
     */
    public static int schedule(AppInfo info, AppListCallback callback) {
        DownloadTask task = AppManager.getInstance().recordStore.findByPackage(info.packageName);
        // Duplicate check: the same package at the same versionCode that is still pending or
        // already running (status 2). For example, a pending version 5 makes a second request for
        // version 5 return -2, while version 6 replaces it.
        if (task != null && task.versionCode == info.versionCode && (task.pending || task.status == 2))
            return -2;
        // Without Wi-Fi, nothing is queued and -3 is returned unless the Wi-Fi-only setting is on.
        // With that setting, the record is queued without autoStart, so refresh waits for Wi-Fi.
        if (!NetworkState.isWifiAvailable()) {
            if (!RecommendPrefs.isWifiDownloadOnly())
                return -3;
            queue(info, callback, false);
            return 1;
        }
        queue(info, callback, true);
        return 0;
    }

    public static void downloadNow(AppInfo info, AppListCallback callback) {
        // Skips the duplicate and network checks and always starts on the next refresh.
        queue(info, callback, true);
    }

    private static void queue(AppInfo info, AppListCallback callback, boolean autoStart) {
        DownloadRecordStore store = AppManager.getInstance().recordStore;
        DownloadTask old = store.findByPackage(info.packageName);
        // Removing the old record keeps one record per package on this path.
        if (old != null)
            store.remove(old);
        DownloadTask task = new DownloadTask();
        task.appId = info.appId;
        task.name = info.name;
        task.packageName = info.packageName;
        task.versionCode = info.versionCode;
        task.downloadUrl = info.downloadUrl;
        // For example, package a.b at version 12 gives the file name a.b_12.apk.
        task.fileName = info.packageName + "_" + info.versionCode + ".apk";
        // getApkDir is joined with no separator, so it has to end in one.
        task.filePath = StoragePaths.getApkDir() + task.fileName;
        task.notificationId = nextNotificationId++;
        // Held weakly so the callback can be collected. refresh then passes null to the starter.
        task.listenerRef = new WeakReference<AppListCallback>(callback);
        task.pending = true;
        task.autoStart = autoStart;
        store.add(task);
        StatsReporter.report("download", info.appId);
    }

    /** Downloads the record again, continuing from what is on disk. */
    public static void resume(DownloadTask task) {
        DownloadRecordStore store = AppManager.getInstance().recordStore;
        // The record is added again only if the store does not already hold this exact object for
        // the package.
        if (store.findByPackage(task.packageName) != task)
            store.add(task);
        // Status 5 tells refresh to continue from the bytes on disk rather than start over.
        task.status = 5;
        task.pending = true;
        task.autoStart = true;
    }

    /**
     * Starts pending records (at once when autoStart is set, else once on Wi-Fi) and updates the
     * progress notifications.
     */
    public static void refresh() {
        DownloadRecordStore store = AppManager.getInstance().recordStore;
        for (int i = 0; i < store.size(); i++) {
            DownloadTask task = store.get(i);
            if (task.pending && !task.paused && (task.autoStart || NetworkState.isWifiAvailable())) {
                // The status is read before it is overwritten with 2, or the resume flag would be
                // lost.
                boolean resume = task.status == 5;
                // Clearing pending first means the next refresh does not start the same record
                // again.
                task.pending = false;
                task.status = 2;
                DownloadStarter.startDownload(task, task.listenerRef == null ? null : task.listenerRef.get(), true,
                        resume);
            }
            // A known size above zero guards the division. For example, 3000 of 12000 bytes shows
            // 25%.
            if (task.status == 2 && task.expectedSize > 0) {
                Long shown = shownProgress.get(task);
                // Posts only when the byte count has changed since the last notification for this
                // record.
                if (shown == null || shown.longValue() != task.downloadedSize) {
                    shownProgress.put(task, Long.valueOf(task.downloadedSize));
                    NotificationHelper.show(AppManager.getInstance().getContext(), task.notificationId,
                            task.getName(), task.downloadedSize * 100 / task.expectedSize + "%", null, 100,
                            (int) (task.downloadedSize * 100 / task.expectedSize));
                }
            } else {
                // Dropping records that are not running keeps the map small, and a restarted
                // download shows its progress again.
                shownProgress.remove(task);
            }
        }
    }
}
