/*
 * Singleton that manages recommended apps. It caches the server's app list, compares each listed
 * app with the installed package and any downloaded file, pushes the resulting state into open web
 * pages, and queues refresh and report requests on RequestQueue. The refresh methods share one
 * pattern: read a saved time and queue a request only once an interval has passed. None of them
 * writes its own time when it queues; updateAppCache stamps the list time, and only after a
 * successful save. Call start or resume first: they set up AppManager and begin the handler loops.
 */
package com.quararex.recommend;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.core.CacheDatabase;
import com.quararex.recommend.action.RecommendHelper;
import com.quararex.recommend.action.RecommendParams;
import com.quararex.recommend.action.RecommendPrefs;
import com.quararex.recommend.util.common.DownloadTaskUtils;
import com.quararex.recommend.util.common.PrefsHelper;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.AppList;
import com.quararex.recommend.model.DownloadRecordStore;
import com.quararex.recommend.model.DownloadTask;
import com.quararex.recommend.download.DownloadScheduler;
import com.quararex.recommend.stats.StatsReporter;
import com.quararex.recommend.task.ActionLogTask;
import com.quararex.recommend.task.AppInfoParser;
import com.quararex.recommend.task.AppInfoUploadTask;
import com.quararex.recommend.task.AppNameListTask;
import com.quararex.recommend.task.NotifyInfoTask;
import com.quararex.recommend.task.StatusReportTask;
import com.quararex.recommend.net.AppListCallback;
import com.quararex.recommend.net.RequestQueue;
import com.quararex.recommend.ui.HtmlAppDetailActivity;
import com.quararex.recommend.ui.HtmlAppListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class RecommendManager {

    /**
     * Created eagerly when the class loads, so the two Handlers below are built on whichever
     * thread first touches this class.
     */
    private static RecommendManager instance = new RecommendManager();

    /**
     * The no-argument Handler constructor binds to the current thread's Looper and throws if that
     * thread has none, so the class must first be loaded on a looper thread such as the main
     * thread.
     */
    Handler mainHandler = new Handler();
    Handler timerHandler = new Handler();

    DownloadScheduler refreshScheduler = DownloadScheduler.getInstance();
    /**
     * Reposts itself on mainHandler every 400 ms once start or resume has posted it.
     */
    Runnable refreshRunnable = new RefreshRunnable(this);
    /**
     * Reposts itself hourly on timerHandler; start, resume and scheduleCheck each post it again.
     */
    Runnable checkRunnable = new CheckRunnable(this);
    private Runnable cleanupRunnable = new CleanupRunnable(this);

    private RecommendManager() {
    }

    /**
     * True only when a download record exists for the package at exactly this versionCode,
     * isFileReady accepts its path, and the file size equals a nonzero expectedSize. For example,
     * expected 5242880 with 5242880 on disk is ready, while a partial 4000000-byte file, or an
     * expected size of 0, is not.
     */
    private static boolean isPackageReady(String pkg, int versionCode) {
        DownloadRecordStore recordStore = AppManager.getInstance().recordStore;
        DownloadTask task = recordStore.findByPackage(pkg);
        if (null == task || task.versionCode != versionCode) {
            return false;
        } else {
            long targetSize = task.expectedSize;
            String targetPath = task.filePath;
            boolean ready = DownloadTaskUtils.isFileReady(targetPath);
            return ready && DownloadTaskUtils.getFileSize(targetPath) == targetSize && targetSize != 0L;
        }
    }

    // 返回值: 0 有更新且安装包已就绪, 1 未安装但安装包已就绪, 2 有更新, 3 未安装, 4 已安装
    public static int checkAppStatus(Context context, String packageName, int versionCode) {
        // A null context or PackageManager returns 3 without looking at any downloaded file.
        if (context == null) {
            return 3;
        }
        PackageManager pManager = context.getPackageManager();
        if (pManager == null) {
            return 3;
        }
        PackageInfo pInfo = null;
        try {
            pInfo = pManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed ends up here. A ready file returns 1 at once;
            // otherwise pInfo stays null, and the same check below runs again before 3 is
            // returned.
            if (isPackageReady(packageName, versionCode))
                return 1;
        }
        if (pInfo != null) {
            // Only a strictly newer requested versionCode counts as an update. With version 10
            // installed, a request for 12 gives 0 or 2, while a request for 10 or 8 gives 4.
            if (versionCode > pInfo.versionCode) {
                if (isPackageReady(packageName, versionCode))
                    return 0;
                return 2;
            }
            return 4;
        }
        if (isPackageReady(packageName, versionCode))
            return 1;
        return 3;
    }

    public static RecommendManager getInstance() {
        return instance;
    }

    /**
     * Recomputes appInfo.status through refreshStatus, then turns it into the page's code: 4 sends
     * 0, 2 sends 2, 0 and 1 send 3, and anything else, such as 3, sends 1. A null appInfo or a
     * missing context returns without notifying.
     */
    public static void updateAppStatus(AppInfo appInfo) {
        if (appInfo == null)
            return;
        Context context = AppManager.getInstance().getContext();
        if (context == null)
            return;
        appInfo.refreshStatus(context);
        int status = appInfo.status;
        // 已安装
        if (status == 4) {
            notifyWebAppStatus(appInfo.packageName, 0);
            return;
        }
        // 可更新
        if (status == 2) {
            notifyWebAppStatus(appInfo.packageName, 2);
            return;
        }
        // 安装包已就绪
        if (status == 1 || status == 0) {
            notifyWebAppStatus(appInfo.packageName, 3);
            return;
        }
        // 默认都是可下载
        notifyWebAppStatus(appInfo.packageName, 1);
    }

    /**
     * 通知网页应用的状态改变 参数一: 包名 参数二: 应用状态
     * 1: 可下载, 2: 可更新, 0: 已安装
     */
    private static void notifyWebAppStatus(String pkg, int appStatus) {
        // Nothing is sent while webActive is false; otherwise the same command goes to the list
        // page and the detail page, whichever of them exist.
        if (!AppManager.getInstance().webActive)
            return;
        // The package name sits inside single quotes, so it is escaped first to keep any character
        // in it from ending the JavaScript string.
        String cmd = "javascript:WebJS.setAppStatus('" + toJsStringContent(pkg) + "'," + appStatus
                + ")";
        if (HtmlAppListActivity.getInstance() != null) {
            WebView webView = HtmlAppListActivity.getInstance().getWebView();
            if (webView != null)
                webView.loadUrl(cmd);
        }
        if (HtmlAppDetailActivity.getInstance() != null) {
            WebView webView = HtmlAppDetailActivity.getInstance().getWebView();
            if (webView != null)
                webView.loadUrl(cmd);
        }
    }

    /**
     * Keeps ASCII letters, digits, '.' and '_' and writes every other char as a backslash, the
     * letter u and four lowercase hex digits. For example, the '-' in "com.a-b" becomes u002d
     * after a backslash. A char never exceeds 0xffff, so four digits always suffice. Null yields
     * the word null, which the caller places inside quotes as the text 'null'.
     */
    private static String toJsStringContent(String value) {
        if (value == null)
            return "null";
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '.' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Queues an AppNameListTask once at least seven days (604800000 ms) have passed since the time
     * saved under l_time_getappname, and returns whether it queued one. A save from eight days ago
     * queues a request; one from six days ago returns false.
     */
    public static boolean refreshAppNameList(Context context,
            AppListCallback callback) {
        long timeLast = RecommendPrefs.getSavedTime(context,
                "l_time_getappname");
        long distance = System.currentTimeMillis() - timeLast;
        if (distance >= 604800000L) {
            Log.d("Rmd2.5h", "AppNameList is outofdate , Distance is "
                    + distance);
            AppNameListTask task = new AppNameListTask(context, callback);
            Bundle bundle = RecommendParams.buildCommonParams();
            RequestQueue.add(task, bundle, true);
            return true;
        } else {
            Log.d("Rmd2.5h",
                    "AppNameList is not outofdate, Distance is " + distance);
            return false;
        }
    }

    /**
     * Returns false for a null context, a null or empty list, or no database. Apps not present in
     * the earlier list of app ids and created within 14 days either way of now (1209600000 ms) are
     * marked recent.
     */
    private static boolean saveAppList(Context context, AppList appList) {
        if (context == null || appList == null || appList.size() == 0) {
            return false;
        } else {
            Log.d("Rmd2.5h", "begin to saveAppList");
            CacheDatabase cacheDatabase = AppManager.getInstance()
                    .getCacheDatabase();
            if (cacheDatabase == null) {
                Log.d("Rmd2.5h", "saveAppList failure,db == null~~");
                return false;
            }
            ArrayList<String> appIds = cacheDatabase.getAllAppIds();
            // 如果本地数据库为空,不需要从缓存列表中删除旧的应用
            if (appIds == null || appIds.size() == 0) {
                for (int i = 0; i < appList.size(); i++) {
                    AppInfo appInfo = appList.get(i);
                    if (appInfo != null) {
                        appInfo.isRecent = false;
                        appInfo.refreshStatus(context);
                        cacheDatabase.save(appInfo);
                    }
                }
                // load
                AppManager.getInstance().setAppList(appList);
                return true;
            }
            // 如果本地数据库不为空,先从数据库中删除已有的应用
            for (int i = 0; i < appIds.size(); i++) {
                cacheDatabase.deleteByAppId(appIds.get(i));
            }
            // add new app info
            for (int i = 0; i < appList.size(); i++) {
                AppInfo appInfo = appList.get(i);
                if (appInfo != null) {
                    // An id from the old list is never recent. Unlike the empty-database branch,
                    // this loop saves without calling refreshStatus.
                    if (!appIds.contains(appInfo.appId)
                            && (Math.abs(System.currentTimeMillis()
                                    - appInfo.createTime) < 14 * 24 * 60 * 60 * 1000L)) {
                        // 更新标识
                        appInfo.isRecent = true;
                    } else {
                        appInfo.isRecent = false;
                    }
                    cacheDatabase.save(appInfo);
                    // Removing the id means a later entry with the same appId no longer finds it,
                    // so such a duplicate created within 14 days is marked recent.
                    appIds.remove(appInfo.appId);
                }
            }
            // reload
            AppManager.getInstance().setAppList(appList);
            return true;
        }
    }

    /**
     * Parses the raw server JSON and saves the parsed list. Only after that succeeds does it store
     * the raw text under s_list_data and stamp l_time_getapplist. Bad JSON, an empty list or a
     * refused save returns false and leaves the stamp alone, so refreshAppList keeps treating the
     * list as stale.
     */
    public static boolean updateAppCache(Context context, String data) {
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (Exception e) {
            Log.d("Rmd2.5h", "updateAppCache failure:"
                    + e.toString());
            return false;
        }
        AppList appList = AppInfoParser.parse(json, context);
        if (appList.size() == 0) {
            Log.d("Rmd2.5h", "appList is null");
            return false;
        }
        if (!saveAppList(context, appList)) {
            Log.d("Rmd2.5h",
                    "updateAppCache saveBriefAppList failure~~");
            return false;
        }
        PrefsHelper
                .put(context, "recommend_html5_prefs",
                        "s_list_data", data);
        RecommendPrefs.putCurrentTime(context,
                "l_time_getapplist");
        AppManager.getInstance().reloadAppList();
        return true;
    }

    /**
     * 更新应用缓存
     * 
     * @param appInfo
     */
    public static void persistApp(AppInfo appInfo) {
        if (appInfo == null)
            return;
        CacheDatabase cacheDatabase = AppManager.getInstance()
                .getCacheDatabase();
        // Without a database only the stored copy is skipped; the in-memory listener below is
        // still told of the change.
        if (cacheDatabase != null) {
            cacheDatabase.update(appInfo);
        }
        // update status in memory
        AppManager.getInstance().statusListener.onAppChanged(appInfo);
    }

    /**
     * Queues an AppInfoParser request when l_time_getapplist is at least 24 hours (86400000 ms)
     * old, or earlier when the in-memory list is null or empty, and returns true whenever it
     * queues. Ten hours after a successful update, with a list loaded, it returns false.
     */
    public static boolean refreshAppList(Context context, AppListCallback callback) {
        if (context == null)
            return false;

        long timeLast = RecommendPrefs.getSavedTime(context,
                "l_time_getapplist");
        long distance = System.currentTimeMillis() - timeLast;

        if (distance >= 86400000L) {
            // out of date
            Log.d("Rmd2.5h", "AppList is outofdate , Distance is " + distance);
            AppInfoParser task = new AppInfoParser(context, callback);
            Bundle bundle = RecommendParams.buildRequestParams(context);
            RequestQueue.add(task, bundle, true);
            return true;
        } else {
            // in memory
            AppList appList = AppManager.getInstance().getAppList();
            if (appList == null || appList.size() == 0) {
                Log.d("Rmd2.5h", "AppList is null , force to request "
                        + distance);
                AppInfoParser task = new AppInfoParser(context, callback);
                Bundle bundle = RecommendParams.buildRequestParams(context);
                RequestQueue.add(task, bundle, true);
                return true;
            }

            Log.d("Rmd2.5h", "AppList is not outofdate, Distance is "
                    + distance);
            return false;
        }
    }

    /**
     * Queues a list request no matter the saved time and always returns true; unlike
     * refreshAppList it does not check for a null context.
     */
    public static boolean forceRefreshAppList(Context context,
            AppListCallback callback) {
        AppInfoParser task = new AppInfoParser(context, callback);
        Bundle bundle = RecommendParams.buildRequestParams(context);
        RequestQueue.add(task, bundle, true);
        return true;
    }

    /**
     * Compares each cached app's stored status with a fresh checkAppStatus result and reports
     * changes. Stored 1 now 4 is an install, stored 2 or 0 now 4 is an update install, and the
     * uninstall case is noted below. Stored 3 now 4 sends nothing. A server report needs a
     * non-null bundle; the stats event and the web update happen either way.
     */
    public static void syncInstalledApps() {
        Context context = AppManager.getInstance().getContext();
        if (context == null)
            return;
        // get app list
        AppList appList = AppManager.getInstance().getAppList();

        if (appList == null)
            return;

        List<AppInfo> appInfos = appList.getList();

        for (AppInfo appInfo : appInfos) {
            if (appInfo == null)
                continue;

            int state = checkAppStatus(context, appInfo.packageName,
                    appInfo.versionCode);

            StatusReportTask task = new StatusReportTask(context);
            Bundle bundle = RecommendParams.buildReportParams(appInfo, true);

            // Previously installed or updatable and now not installed counts as an uninstall,
            // whether or not a downloaded package is left (3 or 1).
            if ((state == 3 || state == 1)
                    && (appInfo.status == 4
                 || appInfo.status == 2 || appInfo.status == 0)) {
                StatsReporter.report("uninstall_success",
                        appInfo.appId);
                updateAppStatus(appInfo);
                if (null != bundle) {
                    bundle.putString("status", "uninstall");
                    RequestQueue.add(task, bundle, false);
                }
            } else if (state == 4
                    && appInfo.status == 1) {
                StatsReporter.report("install_success",
                        appInfo.appId);
                updateAppStatus(appInfo);
                if (null != bundle) {
                    bundle.putString("status", "install");
                    RequestQueue.add(task, bundle, false);
                }
            } else if (state == 4
                    && (appInfo.status == 2 
                    || appInfo.status == 0)) {
                StatsReporter.report("install_success",
                        appInfo.appId);
                updateAppStatus(appInfo);
                if (null != bundle) {
                    bundle.putString("status", "update_install");				
                    RequestQueue.add(task, bundle, false);
                }
            }
            // Runs for every app, changed or not, after the reports, so this call's comparisons
            // always use the status from before the call.
            appInfo.refreshStatus(context);
        }
    }

    /**
     * Queues an ActionLogTask once at least six hours (21600000 ms) have passed since
     * l_time_uploadactionlog. It still returns true when buildPayload gives null and nothing is
     * queued, so true does not mean a request was sent.
     */
    public static boolean uploadActionLog(Context context,
            AppListCallback callback) {
        if (context == null)
            return false;

        long timeLast = RecommendPrefs.getSavedTime(context,
                "l_time_uploadactionlog");
        long distance = System.currentTimeMillis() - timeLast;

        if (distance >= 21600000L) {
            Log.d("Rmd2.5h", "ActionLog is outofdate , Distance is "
                    + distance);
            ActionLogTask task = new ActionLogTask(context, callback);
            byte[] data = task.buildPayload();
            if (data != null) {
                task.setPayload(data);
                RequestQueue.add(task, null, true);
            } else {
                Log.d("Rmd2.5h", "UploadActionLogTask data is null");
            }
            return true;
        } else {
            Log.d("Rmd2.5h", "ActionLog is not outofdate, Distance is "
                    + distance);
            return false;
        }
    }

    /**
     * The last upload time is read as text from tj.rc. A missing or empty file counts as 0 ms;
     * unparseable text returns false and uploads nothing. An upload starts whenever
     * RecommendHelper.isSameDay says now and that time differ, and true comes back even when the
     * payload is null and nothing is queued.
     */
    public static boolean uploadAppInfo(Context context,
            AppListCallback callback) {
        if (context == null) {
            return false;
        }

        String timeStr = RecommendHelper.readFile("tj.rc");
        long timeLast = 0L;
        if (timeStr != null && timeStr.length() > 0) {
            try {
                timeLast = Long.valueOf(timeStr);
            } catch (NumberFormatException e) {
                Log.w("Rmd2.5h", e.toString());
                return false;
            }
            Log.d("Rmd2.5h", "last upload app info time: " + timeLast);
        } else {
            Log.d("Rmd2.5h", "last upload app info time: 0");
        }

        long now = System.currentTimeMillis();
        if (!RecommendHelper.isSameDay(now, timeLast)) {
            Log.d("Rmd2.5h", "AppInfo is outofdate , begin to upload");

            AppInfoUploadTask task = new AppInfoUploadTask(context, callback);
            byte[] data = task.buildPayload();
            if (data != null) {
                task.setPayload(data);
                RequestQueue.add(task, null, true);
            } else {
                Log.d("Rmd2.5h", "UploadAppInfoTask data is null");
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same day check as uploadAppInfo but reads nj.rc, returns nothing, and adds a fixed
     * v parameter to the common params.
     */
    public static void queryNotifyInfo(Context context,
            AppListCallback callback) {
        if (context == null) {
            return;
        }

        String timeStr = RecommendHelper.readFile("nj.rc");
        long timeLast = 0L;
        if (timeStr != null && timeStr.length() > 0) {
            try {
                timeLast = Long.valueOf(timeStr);
            } catch (NumberFormatException e) {
                Log.w("Rmd2.5h", e.toString());
                return;
            }
        }
        Log.d("Rmd2.5h", "last query notify info time: " + timeLast);
        long now = System.currentTimeMillis();
        if (!RecommendHelper.isSameDay(now, timeLast)) {
            Log.d("Rmd2.5h", "query notify outofdate , begin to query");

            NotifyInfoTask task = new NotifyInfoTask(context, callback);
            Bundle bundle = RecommendParams.buildCommonParams();
            bundle.putString("v", "6.0");
            RequestQueue.add(task, bundle, true);
        }
    }

    /**
     * AppManager.init comes before the posts because CheckRunnable reads AppManager's record
     * store. The refresh loop starts after 400 ms and the first check after one minute.
     */
    public final void start(Context context) {
        AppManager.getInstance().init(context);
        mainHandler.postDelayed(refreshRunnable, 400L);
        timerHandler.postDelayed(checkRunnable, 60000L);
    }

    /**
     * Handler.postDelayed does not replace earlier posts of the same runnable, so each call here
     * starts another check that then reposts itself hourly.
     */
    public final void scheduleCheck() {
        timerHandler.postDelayed(checkRunnable, 60000L);
    }
    
    public final void resume(Context context) {
        AppManager.getInstance().resume(context);
        mainHandler.postDelayed(refreshRunnable, 400);
        timerHandler.postDelayed(checkRunnable, 60000L);
    }

    /**
     * Cleanup runs once on mainHandler a minute later, next to an extra check posted on
     * timerHandler.
     */
    public final void scheduleCleanup() {
        mainHandler.postDelayed(cleanupRunnable, 60000L);
        scheduleCheck();
    }
}
