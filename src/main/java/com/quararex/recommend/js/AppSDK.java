/*
 * Exposes recommendation features to a WebView page: each @JavascriptInterface method can be
 * called from the page's JavaScript and returns plain strings, ints or JSON text. Most methods
 * forward to shared singletons such as AppManager for the app list, context and cache database,
 * NetworkState, RecommendParams and StatsReporter. List data flows through getListData, which
 * serves a fresh cached list from preferences or fetches one from the network and passes it to
 * updateAppCache. Downloads start in downloadApk, which either installs a finished apk or
 * schedules a download, asking for confirmation through DownloadConfirmListener when the scheduler
 * reports a non-WiFi network.
 */
package com.quararex.recommend.js;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import android.webkit.JavascriptInterface;

import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.util.ui.DialogHelper;
import com.quararex.recommend.net.HttpRequester;
import com.quararex.recommend.net.AppListCallback;
import com.quararex.recommend.util.common.PrefsHelper;
import com.quararex.recommend.util.common.StringUtils;
import com.quararex.recommend.core.CacheDatabase;
import com.quararex.recommend.RecommendManager;
import com.quararex.recommend.task.AppInfoParser;
import com.quararex.recommend.download.DownloadScheduler;
import com.quararex.recommend.action.AppClickTracker;
import com.quararex.recommend.action.RecommendPrefs;
import com.quararex.recommend.action.RecommendParams;
import com.quararex.recommend.action.RecommendHelper;
import com.quararex.recommend.util.common.PackageInstaller;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.AppList;
import com.quararex.recommend.model.CacheEntry;
import com.quararex.recommend.model.DownloadTask;
import com.quararex.recommend.model.device.NetworkState;
import com.quararex.recommend.model.device.ScreenInfo;
import com.quararex.recommend.stats.StatsReporter;
import com.quararex.recommend.ui.HtmlAppDetailActivity;
import com.quararex.recommend.ui.HtmlAppListActivity;
import com.quararex.recommend.ui.HtmlBaseActivity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSDK {
    /**
     * Held weakly so this bridge does not keep the listener alive; getCallBack returns null once
     * the listener has been collected.
     */
    protected WeakReference callback;

    public AppSDK(AppListCallback listener) {
        super();
        callback = new WeakReference(listener);
    }

    private Context getApplicationContext() {
        return AppManager.getInstance().getContext();
    }

    private AppListCallback getCallBack() {
        if (callback == null ||
                                      callback.get() == null) {
            return null;
        }
        return (AppListCallback) callback.get();
    }

    @JavascriptInterface
    public void LocalLog(String content, int level) {
        // Levels 0 to 4 map to verbose, debug, info, warn and error; any other value logs at
        // debug.
        switch (level) {
        case 0:
            Log.v("Rmd2.5h", content);
            break;
        case 1:
            Log.d("Rmd2.5h", content);
            break;
        case 2:
            Log.i("Rmd2.5h", content);
            break;
        case 3:
            Log.w("Rmd2.5h", content);
            break;
        case 4:
            Log.e("Rmd2.5h", content);
            break;
        default:
            Log.d("Rmd2.5h", content);
            break;
        }
    }
    
    @JavascriptInterface
    public String doGetRequest(String strURL) {
    	HttpRequester client = new HttpRequester(getApplicationContext());
        // The result map carries an Integer "errcode" and the body under "content"; only errcode 1
        // returns the body, and any other code or a null map gives the page null.
        Map mapResult = client.httpGet(strURL);
        if (mapResult != null) {
            int nErrCode = ((Integer) mapResult.get("errcode")).intValue();
            if (nErrCode == 1) {
                return (String) mapResult.get("content");
            }
        }
        return null;
    }

    @JavascriptInterface
    public String doPostRequest(String strURL, String strAttachData) {
    	HttpRequester client = new HttpRequester(getApplicationContext());
        // Uses the same result handling as doGetRequest: the body is returned only when errcode is
        // 1.
        Map mapResult =
            client.postBody(strURL, strAttachData);
        if (mapResult != null) {
            int nErrCode = ((Integer) mapResult.get("errcode")).intValue();
            if (nErrCode == 1) {
                return (String) mapResult.get("content");
            }
        }
        return null;
    }

    /**
     * Looks the id up in the shared app list, and only logs if it is unknown. activityType 1 picks
     * the list activity and any other value picks the detail activity, which is used for installs
     * and dialogs.
     */
    @JavascriptInterface
    public void downloadApk(final String strId, int activityType) {
        if (strId != null) {
            AppInfo appInfo =
               AppManager.getInstance().appList.find(strId);
            if (appInfo == null) {
                Log.d("Rmd2.5h", "Can't find app:"+strId);
            } else {
                HtmlBaseActivity activity = null;
                if (activityType == 1)
                    activity = HtmlAppListActivity.getInstance();
                else
                    activity = HtmlAppDetailActivity.getInstance();
                DownloadTask appTask =
                     AppManager.findDownloadTask(appInfo.appId);
                // A task in state 6 only gets a toast and starts no new download or install.
                if (appTask != null &&
                           appTask.state == 6) {
                    DialogHelper.showToast(activity,
                                                         appTask.getName() +
                                                         "正在取消下载");
                } else {
                    // an already downloaded apk is installed directly
                    if ((appInfo.status == 1 ||
                         appInfo.status == 0) &&
                        appTask != null &&
                        activity != null &&
                        appTask != null
                        ) {
                        // Status 0 or 1 with an existing task and a live activity installs
                        // straight from the task's file path and records the click with
                        // AppClickTracker; everything else goes to the scheduler.
                        String strPath =
                                 appTask.filePath;
                        PackageInstaller.install(activity, strPath);
                        AppClickTracker.track(appInfo.appId);
                    } else {
                        Context context =
                                AppManager.getInstance().getContext();
                        if (context != null) {
                            // DownloadScheduler.init() is called before each schedule or
                            // downloadNow call in this code.
                            DownloadScheduler.init();
                            int downloadResult =
                                    DownloadScheduler.schedule(appInfo,
                                            activity);
                            // The listener is built for every result but used only by the -3
                            // dialog, where a click calls DownloadScheduler.downloadNow.
                            DownloadConfirmListener listener = new DownloadConfirmListener(this, activityType, appInfo);
                            
                            // Result codes map to feedback: -3 asks whether to download off WiFi,
                            // -2 says the app is already waiting in the queue, 1 says it will
                            // download once WiFi connects, and 0 says it was queued; any other
                            // code shows nothing.
                            if (downloadResult == -3) {    
                                DialogHelper dialog = new DialogHelper(activity);
                                dialog.showDialog(
                                        "提示",
                                        "当前网络不是WiFi，确定要下载吗", listener);

                            } else if (downloadResult == -2) {
                                DialogHelper.
                                        showToast(context,
                                                 appInfo.
                                                name +
                                                "已经在下载队列中等待");
                            } else if (downloadResult == 1) {
                                DialogHelper.
                                        showToast(context,
                                                 appInfo.
                                                name +
                                                "在WiFi联网后将自动下载");
                            } else if (downloadResult == 0) {
                                DialogHelper.
                                        showToast(context,
                                                 appInfo.
                                                name +
                                                "已经加入队列等待下载");
                            }

                        }
                    }
                }

            }
        }
    }

    @JavascriptInterface
    public String getAppId() {
        return AppManager.getInstance().getAppId();
    }

    /**
     * Joins the request parameters into key=value pairs, URL-encoding each value and ending each
     * pair with &, in the bundle's key-set order; keys a=1 and q="x y" give a=1&q=x+y&. Empty keys
     * are skipped, and a null bundle gives "".
     */
    @JavascriptInterface
    public String getAppListParams() {
        Bundle bundle = RecommendParams.
                buildRequestParams(getApplicationContext());
        String returnParams = "";
        if (bundle != null) {
            Set s = bundle.keySet();
            Iterator iterator = s.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = bundle.getString(key);
                if (!StringUtils.
                    isEmpty(key))
                    returnParams += (key + "=" + URLEncoder.
                                     encode(value) + "&");
            }
        }
        return returnParams;
    }

    /**
     * Returns the cached list JSON only when it is non-empty, its save time is recent enough and
     * the in-memory app list is non-empty; otherwise it returns null, which sends getListData to
     * the network.
     */
    @JavascriptInterface
    public String getApplistFromCache() {
        String strFromCache =
                PrefsHelper.
                getString(getApplicationContext(),
                                              "recommend_html5_prefs",
                                              "s_list_data");
        if (strFromCache != null &&
            !strFromCache.equalsIgnoreCase("")) {
            long lSavedTime =
                    RecommendPrefs.
                    getSavedTime(getApplicationContext(),
                                                 "l_time_getapplist");
            // A missing l_time_getapplist timestamp reads as 0, so the difference far exceeds
            // 86400000 ms and the cache is skipped; a save at t read at t+86400001 is also
            // skipped.
            long nNow = System.currentTimeMillis();
            long nDiff = nNow - lSavedTime;
            // the cached list stays valid for one day
            if (nDiff <= 86400000L) {
                AppList  appList =AppManager.getInstance().appList;
                if (appList != null &&
                    appList.size() > 0) {
                    Log.d("Rmd2.5h", "JS: listview is not outdate:" + strFromCache);
                    return strFromCache;
                }
            } 
        }
        return null;
    }

    @JavascriptInterface
    public long getBeginTime() {
        return AppManager.getInstance().beginTime;
    }

    /**
     * Uses the same query-string format as getAppListParams, built from the common parameters
     * only.
     */
    @JavascriptInterface
    public String getCommonParams() {
        Bundle bundle = RecommendParams.
                buildCommonParams();
        String returnParams = "";
        if (bundle != null) {
            Set s = bundle.keySet();
            Iterator iterator = s.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = bundle.getString(key);
                if (!StringUtils.
                    isEmpty(key))
                    returnParams += (key + "=" + URLEncoder.
                                     encode(value) + "&");
            }
        }
        return returnParams;
    }

    @JavascriptInterface
    public String getConnectionInfo() {
        // Returns JSON with network_type, plus network_wifi_name when the type equals "WiFi" in
        // any letter case; a JSONException gives null.
        JSONObject jsonObj = new JSONObject();
        try {
        	NetworkState networkState =NetworkState.
                    getInstance();
            String type = networkState.type;
            jsonObj.accumulate("network_type",
                                        type);
            if ("WiFi".equalsIgnoreCase(type)) {
            	NetworkState.getInstance();
                String wifiname =
                        NetworkState.getWifiName();
                jsonObj.accumulate("network_wifi_name",
                                          wifiname);
            }
            return jsonObj.toString();
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the host package's version code, or 0 when the context is missing or the package
     * lookup throws.
     */
    @JavascriptInterface
    public int getCurrentVersionCode() {
        int nVerCode = 0;
        if (getApplicationContext() != null) {
            PackageManager manager = getApplicationContext().
                                     getPackageManager();
            try {
                PackageInfo info = manager.
                                         getPackageInfo(
                                                 getApplicationContext().
                                                 getPackageName(),
                                                 PackageManager.
                                                 GET_CONFIGURATIONS);
                nVerCode = info.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nVerCode;
    }

    /**
     * Reads a key from the cache database and returns its value only while the current time is at
     * or before expireTime; with expireTime 1000, a read at 1000 returns the value and a read at
     * 1001 returns null. A missing database or key also gives null.
     */
    @JavascriptInterface
    public String getData(String strKeyName) {
        Log.d("Rmd2.5h", "begin to get data from memory of :"+strKeyName);
        CacheDatabase database = AppManager.getInstance().
                                   getCacheDatabase();
        if (database != null) {
            CacheEntry item =
                     database.
                    getEntry(strKeyName);
            if (item == null) {
                Log.d("Rmd2.5h", "Can't find :"+ strKeyName +" in db");
            } else {
                long nNow = System.
                            currentTimeMillis();
                Log.d("Rmd2.5h", "strKeyName :"+strKeyName + " nNow :"+nNow + "nExpireTime:"+item.expireTime);
                if (nNow <= item.
                    expireTime) {
                    Log.d("Rmd2.5h", "JS: " + strKeyName+":" +item.value);
                    return item.value;

                }
            }
        }

        return null;
    }

    /**
     * Serves detail JSON from the recommend_html5_detail_data preferences, keyed by app id, when
     * present. Otherwise it fetches the detail, parses its AppDataDetail object into an AppInfo
     * and, on success, stores the raw response under the same id. A null id, a failed fetch, bad
     * JSON or a failed parse all return "" rather than null.
     */
    @JavascriptInterface
    public String getDetailData(String strAppId) {
        String strDetail = "";
        if (strAppId == null) {
            return "";
        }
        strDetail =  PrefsHelper.
                getString(getApplicationContext(),
                                              "recommend_html5_detail_data",
                                              strAppId);

        if (!StringUtils.isEmpty(strDetail)) {
            Log.d("Rmd2.5h", "strDetail is not null:" + strDetail);
            return strDetail;
        }

        String requestDetailURL = RecommendParams.buildAppDetailUrl(strAppId);
        strDetail = RecommendHelper.fetchContent(requestDetailURL);
        if (strDetail == null) {
            return "";
        }
        JSONObject j = null;
        try {
            JSONObject json = new JSONObject(strDetail);
            j = json.getJSONObject("AppDataDetail");
        } catch (Exception ex) {
            Log.w("Rmd2.5h","getDetailData e:"+ex.toString());
            return "";
        }
        AppInfo appInfo =AppInfoParser.parse(j);

        if (appInfo == null) {
            Log.w("Rmd2.5h","appInfo is null");
            return "";
        }
         RecommendManager.updateAppStatus(appInfo);
        AppInfo curApp =
                AppManager.findAppInfo(appInfo.appId);
         // apps not known yet are added to the list and the database
         if (curApp == null) {
             // Apps added from a detail fetch are marked local = false; an app already in the list
             // is left as it is and not inserted again.
             appInfo.local = false;
             AppManager.getInstance().appList.add(appInfo);
             CacheDatabase database = AppManager.getInstance().
                                       getCacheDatabase();
             if (database != null) {
                 database.insertAppInfo(appInfo);
             }
         }

         // The response is stored even when the app was already known, so the next call for this
         // id skips the network.
         PrefsHelper.
                put(getApplicationContext(),
                                              "recommend_html5_detail_data",
                                              strAppId, strDetail);
         return strDetail;

    }

    @JavascriptInterface
    public String getListData() {
        String applistData = "";
        Log.d("Rmd2.5h","Begin getListData:"+(System.currentTimeMillis() - AppManager.getInstance().beginTime));
        applistData = getApplistFromCache();
        
        // A cache miss fetches from the network and hands the result, even a null one, to
        // updateAppCache; a cache hit is returned without updating anything.
        if ( applistData == null) {
            applistData = getListDataFromNetwork();
        	updateAppCache(applistData);
            Log.d("Rmd2.5h","End getListData:"+(System.currentTimeMillis() - AppManager.getInstance().beginTime));
        }
        return applistData;
    }
    
    /**
     * Builds the same query string as getAppListParams and appends it to the app-list endpoint;
     * returns the fetched body, or null when the fetch gives nothing.
     */
    @JavascriptInterface
    public String getListDataFromNetwork() {
    Log.d("Rmd2.5h","Begin getListDataFromNetwork:"+(System.currentTimeMillis() - AppManager.getInstance().beginTime));
    String strListViewData = "";
    String requestParams = "";
    Bundle bundle = RecommendParams.
            buildRequestParams(getApplicationContext());
    if (bundle != null) {
        Set s = bundle.keySet();
        Iterator iterator = s.iterator();
        while (iterator.hasNext()) {
            String key = (String)
                         iterator.next();
            String value = bundle.getString(key);
            if (!StringUtils.
                isEmpty(key))
                requestParams += (key + "=" + URLEncoder.encode(value) + "&");
        }
    }
    Log.d("Rmd2.5h","Begin GetData From NetWork:"+(System.currentTimeMillis() - AppManager.getInstance().beginTime));
    String requestURL = "http://recommend.example/api/applist?" + requestParams;
    Log.d("Rmd2.5h", "JS: URL:" + requestURL);
    strListViewData =  RecommendHelper.
            fetchContent(requestURL);
    Log.d("Rmd2.5h","End GetData From NetWork:"+(System.currentTimeMillis() - AppManager.getInstance().beginTime));
    if (strListViewData == null) {
        Log.d("Rmd2.5h", "JS:" + strListViewData);
        return null;
    } else {
        Log.d("Rmd2.5h", "ListView Data: " + strListViewData);
    }
    return strListViewData;

}


    @JavascriptInterface
    public String getSubVersionString() {
        return "";
    }

    /**
     * Returns device details as JSON text from RecommendParams; a JSONException leaves the result
     * null.
     */
    @JavascriptInterface
    public String getSystemInfo() {
        JSONObject jsonObj = null;
        String SystemInfo = null;
        try {
            jsonObj = RecommendParams.
                                    buildDeviceJson();
            SystemInfo = jsonObj.toString();
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
        return SystemInfo;
    }

    @JavascriptInterface
    public int getVersion() {
        return 25;
    }

    @JavascriptInterface
    public String getVersionString() {
        return "2.5h";
    }

    /**
     * Returns the screen width from ScreenInfo, or 0 when there is no context.
     */
    @JavascriptInterface
    public int getWidth() {
        Context context =
                this.getApplicationContext();
        if (context == null) {
            return 0;
        }

        ScreenInfo screenInfo =ScreenInfo.
                getInstance(context);

        return screenInfo.getWidth();
    }

    /**
     * Returns 1 when the app is in the list and flagged isRecent, and 0 otherwise, including for
     * unknown ids.
     */
    @JavascriptInterface
    public int isNew(String strAppId) {
        AppInfo appInfo =
                AppManager.getInstance().appList.find(strAppId);
        if (appInfo != null && true == appInfo.isRecent) {
        	return 1;
        }
        return 0;
    }

    @JavascriptInterface
    public int isOnline() {
        boolean isonline =
            NetworkState.isNetworkAvailable();
        if (!isonline) {
            return 0;
        }
        return 1;
    }

    /**
     * The statistics calls forward straight to StatsReporter: the two-argument forms attach a URL,
     * and the RealTime variants use the reporter's real-time methods.
     */
    @JavascriptInterface
    public void notifyAction(String strAction) {
        StatsReporter.reportAction(strAction);
    }

    @JavascriptInterface
    public void notifyAction(String strAction, String strUrl) {
        StatsReporter.reportAction(strAction, strUrl);
    }

    @JavascriptInterface
    public void notifyRealTimeAction(String strAction) {
        StatsReporter.
                reportRealTimeAction(strAction);
    }

    @JavascriptInterface
    public void notifyRealTimeAction(String strAction, String strUrl) {
        StatsReporter.
                reportRealTimeAction(strAction, strUrl);
    }

    /**
     * Maps the internal app status to the code reported to the page; 1 by default.
     */
    @JavascriptInterface
    public int notifyStatus(String pkg, int versionCode) {
        Context context =
                getApplicationContext();
        if (context != null) {
            int appStatus =
                    RecommendManager.checkAppStatus(context,
                                               pkg, versionCode);
            // Checker status 4 gives 0, 2 gives 2, and 0 or 1 give 3; status 3, any other status,
            // or a missing context fall through to the default 1.
            if (appStatus == 4) {
                return 0;
            } else if (appStatus == 3) {

            } else if (appStatus == 2) {
                return 2;
            } else if (appStatus == 1 ||
                       appStatus == 0) {
                return 3;
            }
        }
        return 1;
    }

    @JavascriptInterface
    public void onDetailReady() {
        if (HtmlAppDetailActivity.getInstance() != null)
            HtmlAppDetailActivity.getInstance().hideLoadingView();
    }

    /**
     * Swaps the loading view for the list view on the current list activity and logs the time
     * since beginTime; without a list activity nothing happens.
     */
    @JavascriptInterface
    public void onListReady() {
        if (HtmlAppListActivity.getInstance() != null) {
            HtmlAppListActivity activity = HtmlAppListActivity.getInstance();
            activity.hideLoadingView();
            activity.showListView();
            Log.d("Rmd2.5h","Begin ListReady:"+(System.currentTimeMillis() - AppManager.getInstance().beginTime));
        }
    }

    /**
     * Opens the URL with an ACTION_VIEW intent started from the list activity; returns false when
     * there is no list activity and true once the intent has been started.
     */
    @JavascriptInterface
    public boolean openBrowser(String strUrl) {
        HtmlAppListActivity activity = HtmlAppListActivity.getInstance();
        if (activity == null)
            return false; {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(strUrl));
            activity.startActivity(intent);
            return true;
        }
    }

    /**
     * Shows a no-connection toast only when the app is unknown locally and the network is down.
     * Otherwise it starts the detail activity from the list activity with appid, appname and from
     * extras; a missing list activity, or an intent that cannot be resolved, does nothing.
     */
    @JavascriptInterface
    public void openDetail(String strAppId, String strName, String strFrom) {
        AppInfo localApp =
                AppManager.findAppInfo(strAppId);
        if (localApp == null && !NetworkState.
            isNetworkAvailable()) {
            DialogHelper.showToast(getApplicationContext(),"没有检测到网络连接");
        } else {
            HtmlAppListActivity activity =
                    HtmlAppListActivity.getInstance();
            if (activity != null) {
                 Intent intent = new Intent(activity, HtmlAppDetailActivity.class);
                 intent.putExtra("appid", strAppId);
                 intent.putExtra("appname", strName);
                 intent.putExtra("from", strFrom);
                 try {
                     activity.startActivity(intent);
                 } catch (ActivityNotFoundException notfound) {}
            }
        }
    }

    /**
     * Stores a key and value for getData to read back. An expire string that trims to "0" keeps
     * the CacheEntry's default expireTime; any other value is parsed as an absolute millisecond
     * time, which getData compares against System.currentTimeMillis().
     */
    @JavascriptInterface
    public void setData(String strKeyName, String strValue, String strExpire) {
        Log.d("Rmd2.5h", "begin to Set data into memory :"+strKeyName);
        CacheDatabase database = AppManager.getInstance().
                                   getCacheDatabase();
        if (database != null) {
            CacheEntry item =new CacheEntry();
            item.key = strKeyName;
            item.value = strValue;
            Log.d("Rmd2.5h", "strKeyName :"+strKeyName + " nExpireTime:"+item.expireTime);
            if (!strExpire.trim().
                equalsIgnoreCase("0")){
             item.expireTime =
                         Long.parseLong(strExpire);
            }
            database.saveEntry(item);
        }
    }

    /**
     * Reports the page's script version as a "jsversion" action.
     */
    @JavascriptInterface
    public void setJsVersion(String strVersion) {
        StatsReporter.reportAction("jsversion", strVersion);
    }

    /**
     * A length of 1 shows a long toast, and any other value shows a short one.
     */
    @JavascriptInterface
    public void showToastMessage(String strMsg, int length) {
        Toast.makeText(getApplicationContext(), strMsg,
                               (length == 1 ? Toast.LENGTH_LONG :
                                Toast.LENGTH_SHORT)).show();
    }

    /**
     * Delegates to RecommendManager.updateAppCache with the application context; getListData calls
     * it after each network fetch.
     */
    @JavascriptInterface
    public boolean updateAppCache(String strData) {
    	return RecommendManager.updateAppCache(getApplicationContext(),strData);
    }

}
