/*
 * Holds one shared instance of the recommendation SDK's process state: ids and flags in public
 * fields, the app list, the download records and a signal monitor. init must run before the
 * context or the cache is used. It loads the config, opens the cache database and reloads the list
 * with each app's install status refreshed. release closes only the database. resume runs init
 * again whenever the context or the database is missing. Lookups scan the in-memory list or the
 * records in order and return the first match.
 */
package com.quararex.recommend.core;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.AppList;
import com.quararex.recommend.model.DownloadRecordStore;
import com.quararex.recommend.model.DownloadTask;
import com.quararex.recommend.model.device.ConfigStore;
import com.quararex.recommend.model.device.SignalMonitor;

/**
 * Process-wide state of the recommendation SDK: ids, the cached app list, the download records.
 */
public final class AppManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AppManager instance = new AppManager();

    public String appId;
    public String channelId;
    public String htmlVersion = "0";
    /** The user id the host sets; also the source of the auth key. */
    public String sdid = "";
    public String packageName;
    public boolean html5Enabled;
    public boolean webActive;
    public long beginTime;
    public AppList appList = new AppList();
    /**
     * Final, so the same record store survives release and re-init.
     */
    public final DownloadRecordStore recordStore = new DownloadRecordStore();
    public SignalMonitor signalMonitor;
    public final StatusListener statusListener = new StatusListener();

    private Context context;
    private CacheDatabase cacheDatabase;

    /** Puts a changed app in place of its entry in the in-memory list. */
    public final class StatusListener {
        /**
         * Replaces the first entry whose appId equals the changed app's, skipping null entries and
         * null ids. With no match, the app is appended. It edits whichever list appList holds at
         * the time of the call.
         */
        public void onAppChanged(AppInfo info) {
            java.util.List<AppInfo> list = appList.getList();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null && list.get(i).appId != null && list.get(i).appId.equals(info.appId)) {
                    list.set(i, info);
                    return;
                }
            }
            list.add(info);
        }
    }

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        // Only the application context is kept, so this singleton holds no shorter-lived context.
        context = ctx.getApplicationContext();
        packageName = context.getPackageName();
        beginTime = System.currentTimeMillis();
        ConfigStore.getInstance().load(context);
        signalMonitor = new SignalMonitor(context);
        // If the database cannot be opened, the cache stays null. reloadAppList then keeps the
        // current list, and a later resume tries init again.
        try {
            cacheDatabase = new CacheDatabase(context);
        } catch (SQLiteException e) {
            cacheDatabase = null;
        }
        reloadAppList();
    }

    /** Starts again after release, or the first time from the background service. */
    public void resume(Context ctx) {
        // A full init runs, which also resets beginTime and builds a new SignalMonitor.
        if (context == null || cacheDatabase == null)
            init(ctx);
    }

    /** Closes the cache; the context and the download records stay for the notifications. */
    public void release() {
        if (cacheDatabase != null) {
            cacheDatabase.close();
            // Clearing the field makes the next resume reopen the database.
            cacheDatabase = null;
        }
    }

    public Context getContext() {
        return context;
    }

    public CacheDatabase getCacheDatabase() {
        return cacheDatabase;
    }

    public String getAppId() {
        return appId;
    }

    public AppList getAppList() {
        return appList;
    }

    public void setAppList(AppList list) {
        appList = list;
    }

    public void reloadAppList() {
        if (cacheDatabase == null)
            return;
        AppList list = cacheDatabase.getAppList();
        // Statuses are refreshed before the list is swapped in, so the new list is published only
        // after every status is set.
        for (int i = 0; i < list.size(); i++)
            list.get(i).refreshStatus(context);
        appList = list;
    }

    public static AppInfo findAppInfo(String appId) {
        return instance.appList.find(appId);
    }

    public static DownloadTask findDownloadTask(String appId) {
        DownloadRecordStore store = instance.recordStore;
        for (int i = 0; i < store.size(); i++) {
            DownloadTask task = store.get(i);
            // The first record with this appId wins, and records with a null appId are skipped.
            if (task.appId != null && task.appId.equals(appId))
                return task;
        }
        return null;
    }

    /**
     * Maps a recommendation id to its app in the list, then to that app's download record. Null is
     * returned when either step finds nothing or recoId is null.
     */
    public DownloadTask findTaskByRecoId(String recoId) {
        for (int i = 0; i < appList.size(); i++) {
            AppInfo info = appList.get(i);
            if (info != null && recoId != null && recoId.equals(info.recoId))
                return findDownloadTask(info.appId);
        }
        return null;
    }
}
