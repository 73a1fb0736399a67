/*
 * Hosts an app wall: a grid of built-in tools plus a remote HTML app list shown in a
 * JavaScript-enabled WebView, with a script bridge registered as "WiFikey". onCreate wires the
 * views, builds the list URL from the common API parameters, fills the tool grid and attempts the
 * first load. setAppPackages stores the package names it receives as a JSON array, marks the data
 * ready and reports install states to the page through appWall.appStyle; onResume repeats that
 * report. loadingCount, the "loading" keyword in loadingTracker, loaded and dataReady are shared
 * flags that decide when loading and refreshing may run.
 */
package com.quararex.wifilocating.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.netutil.InternetCheckResult;
import com.quararex.wifilocating.netutil.KeywordMatcher;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.netutil.StringUtils;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;
import com.quararex.wifilocating.ui.activity.support.RecommendLauncher;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用墙的界面
 * 
 */
public class AppWallActivity extends Activity {
	/** The progressLayout. 带进度条的布局 */
	LinearLayout progressLayout;

	/** The noInternetLayout. 无网络时的显示信息 */
	LinearLayout noInternetLayout;

	/** The webView. 显示网页的控件 */
	WebView webView;

	/** The loadingCount. 大于0时不加载 */
	int loadingCount = 0;

	/** The dialog. 应用详情对话框 */
	Dialog dialog;

	/**
	 * The loadingTracker. 重复加载的跟踪
	 */
	KeywordMatcher loadingTracker = new KeywordMatcher();

	/**
	 * appList
	 * 
	 */
	ArrayList appList;

	/**
	 * installedIndexes
	 */
	private JSONArray installedIndexes;

	/**
	 * appMap
	 */
	HashMap appMap;
	
	/**
     * helper
     */
    AppWallHandler helper;
    
    /**
     * ss参数 
     */
    String ssParam;

	/** The appListUrl. */
	private String appListUrl;

	/** Map keys of the internal apps. */
	String nameKey = "name";
	String iconKey = "icon";
	String activityKey = "activity";

	/** The internalApps.*/
	ArrayList internalApps;

	/** The loaded.*/
	boolean loaded = false, 
	dataReady = false;

	/**
	 * 生成应用的安装信息
	 */
	static HashMap getInstallInfo(AppWallActivity activity, JSONObject data) {
		// Delegates to buildAppInfo, so the result is null when the JSON lacks a required field.
		return activity.buildAppInfo(data);
	}

	/**
	 * 加载AppWall 
	 * 
	 * @param force
	 *          加载标示
	 */
	private void loadAppWall(boolean force) {
		// A load proceeds only when loadingCount is not positive, the tracker does not hold
		// "loading", and either force is set or nothing has loaded yet; e.g. btnRefresh passes
		// true to reload after an earlier success.
		boolean okToLoad = (loadingCount <= 0);
		if (okToLoad) {
			okToLoad = !loadingTracker.matchesKeyword("loading");
		}
		if (okToLoad) {
			okToLoad = (force || !loaded);
		}
		if (okToLoad) {
			// With no connected access point the network counts as ready; with one, its status
			// must show internet access and no redirect.
			boolean networkReady = true;
			AccessPoint accessPoint = LocationHolder.getInstance().getConnectedAccessPoint();
			if (accessPoint != null) {
				InternetCheckResult internetCheckResult = accessPoint
						.getConnectionStatus();
				networkReady = (internetCheckResult != null)
						&& internetCheckResult.isInternetAccessible()
						&& !internetCheckResult.isRedirected();
			}
			if (!networkReady) {
				webView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				noInternetLayout.setVisibility(View.VISIBLE);
			} else {
				webView.setVisibility(View.GONE);
				noInternetLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				// Cleared so refreshInstalledState does nothing until setAppPackages supplies the
				// new list.
				dataReady = false;
				// Marks a load in progress so later calls are refused while the tracker still
				// matches "loading".
				loadingTracker.setKeyword("loading");
				webView.loadUrl(appListUrl);
			}
		}
	}

	/**
	 * 初始化网页组件
	 */
	private void initViews() {
		progressLayout = (LinearLayout) findViewById(R.id.act_apps_wall_progressBar);
		webView = (WebView) findViewById(R.id.act_apps_wall_webview);
		noInternetLayout = (LinearLayout) findViewById(R.id.act_apps_wall_msg_internet);
		
		// 网页json数据处理
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new AppWallWebViewClient(this));
		webView.setWebChromeClient(new AppWallChromeClient(this));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		// Page scripts reach AppWallJsInterface under the name "WiFikey".
		webView.addJavascriptInterface(new AppWallJsInterface(this),
				"WiFikey");

		Map<String, String> commonParams = ApiClient.buildCommonParams();
		StringBuilder url = new StringBuilder();
		// Builds a query such as "?k1=v1&k2=v2": an ampersand goes before every pair after the
		// first, and values are URL-encoded as UTF-8; if encoding throws, the key and "=" are
		// already written, so that parameter is sent empty.
		url.append("?");
		int i = 0;
		for (Map.Entry<String, String> entry : commonParams.entrySet()) {
			if (i++ > 0) {
				url.append("&");
			}
			url.append(entry.getKey());
			url.append("=");
			try {
				url.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (Exception ex) {
			}
		}
		// The common parameters are appended to the fixed app list address.
		appListUrl = "http://wifi01.service.example/app2/applist.php" + url.toString();
	}

	/**
	 * 启动指定包名的应用
	 */
	static void launchApp(AppWallActivity activity, String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setPackage(packageName);
			// Finds activities in that package that answer ACTION_MAIN and starts the first one in
			// a new task; no match or any exception does nothing.
			List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, 0);
			if (activities != null && activities.size() > 0) {
				intent.setComponent(new ComponentName(packageName, activities.get(0).activityInfo.name));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 保存应用墙的包名列表并刷新安装状态
	 */
	static void setAppPackages(AppWallActivity activity, JSONArray packages) {
		// The list is rebuilt on each call; every entry starts uninstalled with an empty state and
		// package name, and an empty name leaves the package name as "".
		activity.appList = new ArrayList();
		for (int i = 0, c = packages.length(); i < c; i++) {
			try {
				String packageName = packages.getString(i);
				HashMap item = new HashMap();
				item.put("installed", false);
				item.put("state", "");
				item.put("packageName", "");
				activity.appList.add(i, item);
				if (!StringUtils.isEmpty(packageName)) {
					((HashMap) activity.appList.get(i)).put("packageName", packageName);
				}
			} catch (JSONException e) {
			}
		}
		// Data is marked ready first, or the refresh below would be skipped.
		activity.dataReady = true;
		activity.refreshInstalledState();
	}

	/**
	 * 加载内部程序列表
	 */
	private void initInternalApps() {
		internalApps = new ArrayList();

		List<Class> activities = new ArrayList<Class>();
		activities.add(PowerActivity.class);
		activities.add(TrafficAppsActivity.class);
		// The third tool has no target activity; the title and drawable arrays need at least three
		// entries, matched by position.
		activities.add(null);

		String mTitles[] = getResources().getStringArray(R.array.toolsgrid_internal_name);
		TypedArray typeArray = getResources()
				.obtainTypedArray(R.array.toolsgrid_internal_drawable);

		for (int i = 0, c = activities.size(); i < c; i++) {
			HashMap item = new HashMap();
			item.put(nameKey, mTitles[i]);
			item.put(iconKey, typeArray.getDrawable(i));
			item.put(activityKey, activities.get(i));
			internalApps.add(item);
		}

		GridView internalGrid = (GridView) findViewById(R.id.act_apps_wall_internal_content);
		internalGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		internalGrid.setAdapter(new AppWallAdapter(this, this));
		internalGrid.setOnItemClickListener(new AppWallItemClickListener(this));
	}

	/**
	 * 用浏览器打开地址
	 */
	static void openInBrowser(AppWallActivity activity, String url) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The ss value is joined with "&", so the url must already carry a query string.
			intent.setData(Uri.parse(url + "&ss=" + activity.ssParam));
			activity.startActivity(intent);
		} catch (Exception ex) {
		}
	}

	/**
	 * 显示应用详情对话框
	 */
	static void showAppDialog(AppWallActivity activity, JSONObject data) throws JSONException {
		activity.dialog = new AlertDialog.Builder(activity).setIcon(null).setTitle(data.getString("name"))
				.setMessage(data.getString("des"))
				.setPositiveButton(R.string.tools_app_todown, new AppDownloadConfirmListener(activity, data))
				.setNegativeButton(R.string.btn_cancel, new AppDialogCancelListener(activity)).create();
		activity.dialog.show();
	}

	/**
	 * 刷新已经安装的应用程序 
	 */
	final void refreshInstalledState() {
		// Runs only after setAppPackages has delivered a non-empty list and no load is pending;
		// otherwise nothing is sent to the page.
		if (dataReady && loadingCount <= 0 && appList != null && appList.size() > 0) {
			installedIndexes = new JSONArray();
			List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
			for (int i = 0, c = appList.size(); i < c; i++) {
				// 保存安装状态 
				((HashMap) appList.get(i)).put("installed", false);
				try {
					String packageName = ((HashMap) appList.get(i)).get("packageName").toString();
					if (!StringUtils.isEmpty(packageName)) {
						boolean isInstalled = false;
						for (PackageInfo pi : packages) {
							// Package names are compared case-insensitively against every
							// installed package.
							if (packageName.equalsIgnoreCase(pi.packageName)) {
								isInstalled = true;
								break;
							}
						}
						if (isInstalled) {
							((HashMap) appList.get(i)).put("installed", isInstalled);
							((HashMap) appList.get(i)).put("state", "");
							installedIndexes.put(i);
						}
					}
				} catch (Exception ex) {
				}
			}
			// Sends the installed row indexes to the page, e.g.
			// {"id":0,"type":"uistate","installed":[0,2]} when rows 0 and 2 are installed; when
			// none are installed, the field is left out.
			if (installedIndexes != null && installedIndexes.length() > 0) {
				webView.loadUrl("javascript:appWall.appStyle({\"id\":0"
						+ ",\"type\":\"uistate\","
						+ "\"installed\":" + installedIndexes.toString()
						+ "});");
			} else {
				webView.loadUrl("javascript:appWall.appStyle({\"id\":0"
						+ ",\"type\":\"uistate\"});");
			}
		}
	}

	/**
	 * 在内置浏览器中打开地址
	 */
	static void openInWebView(AppWallActivity activity, String url) {
		try {
			Intent intent = new Intent(activity, WebViewBrowserActivity.class);
			intent.putExtra("url", url);
			activity.startActivity(intent);
			// The browser screen slides in with the bottom_in animation and no exit animation.
			activity.overridePendingTransition(R.anim.bottom_in, 0);
		} catch (Exception ex) {
		}
	}

	/**
	 * 安装程序
	 * @param data 含安装包路径"path"
	 */
	public final void installApk(Bundle data) {
		final String path = data.getString("path");
		final File apkFile = new File(path);
		// data must hold a non-null "path"; if no file exists there, nothing happens.
		if (apkFile.exists()) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The package-archive MIME type hands the file to the system installer.
				intent.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 应用墙的JSON解析 
	 * @param data
	 * @return 安装信息，解析失败时为null
	 */
	private HashMap buildAppInfo(JSONObject data) {
		HashMap installInfo = new HashMap();
		try {
			// "id" is the row index into appList; e.g. id 3 renames the fourth entry and is
			// returned as the string "3".
			String index = "" + data.getInt("id");
			HashMap app = (HashMap) appList.get(Integer.parseInt(index));
			app.put("name", data.getString("name"));
			installInfo.put("id", index);
			// The download URL gets the same "&ss=" suffix as browser links.
			installInfo.put("url", data.getString("url")+"&ss="+ssParam);

			installInfo.put(
					"dir",
					Environment.getExternalStorageDirectory() + "/download/");
			installInfo.put("apkname", data.getString("pkg"));
		} catch (JSONException e) {
			// A missing or mistyped JSON field discards the partly filled map.
			installInfo = null;
		}
		return installInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_apps_wall);
		helper = new AppWallHandler(this);
		// Views and appListUrl must be set up before loadAppWall uses them.
		initViews();
		initInternalApps();
		// A non-forced load is skipped if a previous load has already completed.
		loadAppWall(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports install states again, so apps installed while away show as installed.
		refreshInstalledState();
	}

	/**
	 * 按钮的监听事件
	 * @param v
	 */
	public void btnRefresh(View v) {
		loadAppWall(true);
	}

	/**
	 * 推荐内容的启动静态方法
	 * @param v
	 */
	public void btnStartRecommend(View v) {
		RecommendLauncher.openRecommend(this);
	}
}
