package com.quararex.recommend.model;

import com.quararex.recommend.net.AppListCallback;

import java.lang.ref.WeakReference;

/**
 * One download record.
 */
public final class DownloadTask {
    public String packageName;
    public String appId;
    public String name;
    /** Remote apk URL. */
    public String downloadUrl;
    /** Local file name and full local path of the apk. */
    public String fileName;
    public String filePath;
    public int versionCode;
    /** 0 queued, 2 downloading, 3 failed, 4 done, 5 restart. */
    public int status;
    /** 0 started, 6 cancelling. */
    public int state;
    public int notificationId;
    /** Full size of the apk once known. */
    public long expectedSize;
    /** Bytes on disk so far. */
    public long downloadedSize;
    /** Queue cookie of the request. */
    public long taskId;
    public boolean pending;
    public boolean autoStart;
    public boolean suspended;
    public boolean paused;
    public WeakReference<AppListCallback> listenerRef;

    public String getName() {
        return name;
    }
}
