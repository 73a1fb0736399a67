/*
 * Shows an offer wall in a WebView where users earn points by downloading and trying advertised
 * apps. onCreate checks the manifest permissions on the first creation in the process and runs
 * reportInfo on a background thread. It then builds the layout and loads either the intent's
 * "currentPageUrl" extra or the page from PointsClient.loadWebPageForDevice. The WebViewClient
 * intercepts navigation: the return URL closes the screen or shows a dialog, wtai links open the
 * dialer, and download or seconds URLs become DownedApp records that are launched, monitored or
 * queued in NetAgencyOfferHelpService's shared static collections. Static members
 * (currentActivity, toastHandler, offerCallback and the flags) let other classes reach the latest
 * instance, and onRestart reports reward progress and reloads the page.
 */
package com.ixtenor.look;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

public class NetAgencyOfferActivity extends Activity {
	/**
	 * Set in every onCreate, so it refers to whichever instance was created last; the toast
	 * handler, location fetcher, PointsClient and the download paths all use it.
	 */
	static Activity currentActivity;
	private PointsClient adManager = null;
	private WebView webView = null;
	private RelativeLayout rootLayout = null;
	/**
	 * Starts true and is cleared on first use, so the permission check in onCreate runs only on
	 * the first creation in the process.
	 */
	private static boolean permissionsChecked = true;
	/**
	 * Read and written only through the synchronized accessors at the end, so the help service is
	 * started at most once while the flag stays true.
	 */
	private static boolean serviceCreated;
	private DownedApp currentApp;
	/**
	 * Views.
	 */
	private ProgressBar progressBar;
	/**
	 * Stays 0 until the first onCreate, which sets it to 1, so LocationFetcher is started once per
	 * process.
	 */
	private static int initStarted;

	/**
	 * Replaced in every onCreate and exposed through getOfferCallback, so intents and downloaded
	 * files are routed to the latest instance.
	 */
	private static ResultHandler offerCallback;

	/**
	 * When true, maybeShowPointDialog never shows the dialog; every onCreate resets it before
	 * choosing the page to load.
	 */
	private static boolean loadedFromIntentUrl;

	/**
	 * @param savedInstanceState
	 *            Unused.
	 */

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		currentActivity = NetAgencyOfferActivity.this;
		
		if (initStarted == 0) {
			initStarted = 1;
			final LocationFetcher lf = new LocationFetcher(currentActivity);
			lf.start();
		}
		// Require necessary permissions.
		if (permissionsChecked) {
			permissionsChecked = false;
			// If any one of the five permissions is missing, a toast is shown and the activity
			// finishes before any view or network work is done.
			if (getPackageManager().checkPermission(
					Manifest.permission.INTERNET,
					getPackageName()) != PackageManager.PERMISSION_GRANTED
					|| getPackageManager()
							.checkPermission(
									Manifest.permission.READ_PHONE_STATE,
									getPackageName()) != PackageManager.PERMISSION_GRANTED
					|| getPackageManager()
							.checkPermission(
									Manifest.permission.ACCESS_NETWORK_STATE,
									getPackageName()) != PackageManager.PERMISSION_GRANTED
							|| getPackageManager()
									.checkPermission(
											Manifest.permission.GET_TASKS,
											getPackageName()) != PackageManager.PERMISSION_GRANTED
							|| getPackageManager()
									.checkPermission(
											Manifest.permission.WRITE_EXTERNAL_STORAGE,
											getPackageName()) != PackageManager.PERMISSION_GRANTED) {

				showToast("NetAgency SDK 提醒您:\n"
						+ "AndroidManifest.xml里面权限设置不全\n\n"
						+ "请您查看最新的文档!");
				finish();
				return;
			}
		}
		adManager = PointsClient.getInstance(currentActivity);
		// reportInfo runs on its own thread, so onCreate continues without waiting for it.
		new Thread(new Runnable() {
			public void run() {
				adManager.reportInfo();
			}
		}).start();
		setupLayout();

		// Must follow setupLayout, because the WebView is created there.
		RequestSigner.attachSigner(webView);
		// Load the offer page.
        loadedFromIntentUrl = false;
		// A missing intent, missing extras or a missing URL each fall back to the device page from
		// PointsClient.
		if (getIntent() != null) {
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				final String pageUrl = extras.getString("currentPageUrl");
				if (pageUrl != null) {
					webView.loadUrl(pageUrl);
					loadedFromIntentUrl = true;

				} else {
					adManager.loadWebPageForDevice(webView, currentActivity);
				}
			} else {
				adManager.loadWebPageForDevice(webView, currentActivity);
			}

		} else {
			adManager.loadWebPageForDevice(webView, currentActivity);
		}
		/* 为了得到异步消息反馈，需要设置消息的回调 */
		offerCallback = new ResultHandler() {
			@Override
			public void handleIntent(Intent intent) {
				launchIntent(intent);
			}

			@Override
			public void handleFile(File file, DownedApp app) {
				installApk(file, app);

			}

		};
		// Clearing this flag lets maybeShowPointDialog show the dialog again on this visit.
		new PreferencesStore(this).putString("is_add_point_just_now", "false");
		// A total of exactly 0 makes the user eligible for the back-press dialog, and the name
		// fills its message; if the call fails, pointsEligible stays false and the dialog is never
		// shown.
		NetAgency.getTotalMoney(new GetTotalMoneyListener() {
			

			@Override
			public void getTotalMoneySuccessed(String name, long amount) {
				if(amount==0) {
					pointsEligible =true;
				}
				totalMoneyName = name;
			}
			@Override
			public void getTotalMoneyFailed(String error) {
				
			}
		});
	}

	@Override
	protected final void onResume() {
		super.onResume();
		// Paired with disablePlatformNotifications in onStop, so platform notifications are on
		// only while the screen is between resume and stop.
		WebView.enablePlatformNotifications();
	}

	@Override
	protected final void onRestart() {
		super.onRestart();
		// For each rewarded app whose canGivePoint is not "1": step 0 repeats its inefficacy
		// notice, or a default whose wording depends on whether efficacyUseType is "注册", on every
		// restart; step 1 shows a success notice and moves to step 2, so that notice appears only
		// once.
		if (!NetAgencyOfferHelpService.rewardedApps.isEmpty()) {
			Iterator<DownedApp> iterator = NetAgencyOfferHelpService.rewardedApps.iterator();
			while (iterator.hasNext()) {
				DownedApp app = iterator.next();
				if(!app.canGivePoint.equals("1")) {
				String notice ;
				if (app.addPointStep == 0) {
					notice = app.inefficacyNotice;
					if (notice == null || notice.trim().equals("")) {
						if(app.efficacyUseType!=null&& app.efficacyUseType.equals("注册")) {
						notice = "温馨提示：" + app.zhName + "试用未完成，请点击"
								+ app.zhName + "注册以获得积分！ ";
						}else {
							notice = "温馨提示：" + app.zhName + "试用未完成，请点击"
									+ app.zhName + "继续体验30秒以获得积分 ！";	
						}
					}
					showNotice(notice, 2);
				}
				if(app.addPointStep==1) {
					app.addPointStep = 2;
					notice = app.zhName + "加分成功！";
					showNotice(notice, 2);
				}
			}
		}
		}
		// A failed load hid the page and added the error views; the reload starts without them.
		for (int i = rootLayout.getChildCount() - 1; i >= 0; i--) {
			if (rootLayout.getChildAt(i) != webView && rootLayout.getChildAt(i) != progressBar) {
				rootLayout.removeViewAt(i);
			}
		}
		webView.setVisibility(View.VISIBLE);
		RequestSigner.attachSigner(webView);
		// Always reloads the device page, even if this instance first loaded a URL from the
		// intent.
		adManager.loadWebPageForDevice(webView, currentActivity);

	}

	

	/**
	 * Delegates to ToastTimer with the shared static toastHandler; every caller here passes 2
	 * seconds.
	 */
	void showNotice(String notice, int seconds) {

		ToastTimer t = new ToastTimer(this,toastHandler);
		t.showRepeatingToast(notice, seconds);
	}

	private final String wtaiPrefix = "wtai://wp/mc;";

	/**
	 * The offer page navigates to this URL to ask the screen to close.
	 */
	private final String returnUrl = "dianjoy:return";

	/**
	 * Sets up the activity layout.
	 * 
	 * @return the RelativeLayout
	 */
	final RelativeLayout setupLayout() {
		
		
		// The WebView and progress bar are the only permanent children; onRestart depends on this
		// when it strips the error views.
		rootLayout = new RelativeLayout(currentActivity);
		rootLayout.setVisibility(View.VISIBLE);

		webView = new WebView(currentActivity);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rootLayout.addView(webView, params);

		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLarge);
		progressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(lp);
		rootLayout.addView(progressBar);

		setContentView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		WebSettings s = webView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setAllowFileAccess(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setFocusable(true);
		// The cache is cleared each time the layout is built, so the offer page is fetched again
		// rather than served from cache.
		webView.clearCache(true);

		// Back goes through WebView history first; on the first page, returning false passes the
		// key on to the activity, which finishes unless maybeShowPointDialog has shown the dialog
		// and consumed it.
		webView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					if (webView.canGoBack()) {
						webView.goBack();
						handled = true;
					} else {
						handled = maybeShowPointDialog();
					}
				}
				return handled;
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				if (url.equals(returnUrl)) {
					// The dialog replaces closing only when its conditions hold; otherwise the
					// screen finishes at once.
					if (!maybeShowPointDialog()) {
						finish();
					}
					return true;
				} else if (url.startsWith(wtaiPrefix)) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("tel:"
									+ url.substring(wtaiPrefix.length())));
					startActivity(intent);
					return true;
				} else {
					// Any other URL needs external storage; with no SD card path, navigation is
					// blocked entirely by returning true.
					String path = StorageUtils.getSdCardPath();
					if (path == null) {
						showToast("无SD卡！");
						return true;
					}
						if (NetAgencyOfferActivity.isServiceCreated() == false) {
							NetAgencyOfferActivity.setServiceCreated(true);
							Intent startHelpService = new Intent(NetAgencyOfferActivity.this, NetAgency.offerServiceClass);
							startService(startHelpService);
						}
						// The parsed app is stored in currentApp and navigation still goes ahead
						// through super, so a download started by this URL finds currentApp
						// already set in the DownloadListener.
						if (url.contains("download.php?")
								|| url.contains("seconds.php?")) {
							handleDownloadUrl(url);
						}
			
					
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

		
			public final void onPageStarted(final WebView view,
					final String url, final Bitmap bm) {
				// Also catches the return URL on loads that do not pass through
				// shouldOverrideUrlLoading, such as loadUrl calls.
				if (url.equals(returnUrl)) { // Close the browser.
					finish();
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.bringToFront();
					// If the URL has no "?", indexOf gives -1 and the whole URL is parsed as the
					// query; "setups" is recorded only when present and non-empty.
					HashMap<String, String> queryParams = parseQuery(url);
					String setups = queryParams.get("setups");
					if(setups!=null&&!setups.equals("")){
						InstalledApps.recordInstalledApps(setups);
					}
		

				}
			}

			public final void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The page is hidden and error views are added on top; onRestart removes them and
				// shows the WebView again.
				showNetworkError();
				view.setVisibility(View.INVISIBLE);
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				try {
					// Relies on currentApp from handleDownloadUrl; if none has been set, the
					// resulting exception is caught below and printed.
					DownedApp app = currentApp;
					final String pn = app.packageName;
					final String AD_ID = app.adId;
					PackageManager localPackageManager = currentActivity.getPackageManager();
					Intent localIntent = localPackageManager.getLaunchIntentForPackage(pn);
					// An installed app is launched; if its package is also in InstalledApps, it is
					// first added to monitoredApps, unless an entry with the same package is
					// already there.
					if (localIntent != null ) {
						if(InstalledApps.getInstalledPackages().contains(pn)) {
							app.downedTime = System.currentTimeMillis();
							int isIn =0;
							for (DownedApp app2: NetAgencyOfferHelpService.monitoredApps) {
								if(app2.packageName.equals(app.packageName)) {
									isIn++;
								}
							}
							if(isIn<=0) {
								NetAgencyOfferHelpService.monitoredApps.add(app);
								InstalledApps.addPackage(app.packageName);
								
							}
							currentActivity.startActivity(localIntent);
							} else {
								currentActivity.startActivity(localIntent);
							}
					} else {
						// For an app not yet installed, an APK already downloaded skips the
						// downloader; otherwise a repeated ad id only shows a toast and returns,
						// and the first request creates an ApkDownloader that remembers the
						// current page URL.
						if (!app.isApkDownloaded()) {

							if (NetAgencyOfferHelpService.downloadedIds.contains(AD_ID)) {
								NetAgencyOfferActivity.showToast(app.zhName+ " 已加入下载任务中或已下载完成！");
								return;
							}

							NetAgencyOfferHelpService.downloadedIds.add(AD_ID);
							NetAgencyOfferActivity.showToast(app.zhName+"已加入下载队列...请稍候...");
							InstalledApps.addPackage(app.packageName);
		
							app.notifiManager = new ApkDownloader(NetAgencyOfferActivity.this, app.url, app.zhName+",准备下载!", app.zhName,
									"准备下载! ");
							app.notifiManager.setCurrentPageUrl(webView.getUrl());
					
						} 
						// Reached for both new downloads and APKs already downloaded, so the app
						// is queued in pendingDownloads either way.
						NetAgencyOfferHelpService.pendingDownloads.add(app);
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		return rootLayout;
	}

	/**
	 * Returns true only when the dialog is shown: is_show_money_key must be "true",
	 * is_add_point_just_now must not be "true", the total must have been 0, and the page must not
	 * come from the intent.
	 */
	private boolean maybeShowPointDialog() {
		boolean handled = false;

		PreferencesStore mySharedPreferences = new PreferencesStore(this);
		String is_show_money = mySharedPreferences.getString(
				"is_show_money_key", "false");
		if (is_show_money != null && is_show_money.equals("true"))
			this.showMoneyEnabled = true;
		String is_add_point_just_now = mySharedPreferences.getString(
				"is_add_point_just_now", "false");


		if ((is_add_point_just_now == null || (!is_add_point_just_now.equals("true")))
				&& pointsEligible && showMoneyEnabled && !loadedFromIntentUrl) {

			showAddPointDialog(NetAgencyOfferActivity.this);
			handled = true;

		}
		return handled;
	}

	/**
	 * Filled by the getTotalMoney callback; it stays null if that call fails.
	 */
	private String totalMoneyName;
	private boolean showMoneyEnabled;
	private boolean pointsEligible;

	/**
	 * For a seconds URL (adType 9) of an installed app, it records a sign-in at step 5 with
	 * matching timestamps and launches the app; other installed apps are launched and monitored as
	 * in the DownloadListener. Returns false only for a download URL of an app that is not
	 * installed, which is left to the DownloadListener.
	 */
	private boolean handleDownloadUrl(final String url) {
	
		DownedApp app = buildAppFromUrl(url);
		currentApp = app;
		final String pn =  app.packageName;
		PackageManager localPackageManager = currentActivity.getPackageManager();
		Intent localIntent = localPackageManager.getLaunchIntentForPackage(pn);
		if (localIntent != null) {
			if(app.adType==9) {
				app.signInUrl = url;
				app.addPointStepSignIn=5;
				app.signInListPutInTime =System.currentTimeMillis();
				app.downedTime=app.signInListPutInTime;
				AppUtils.addAppIfAbsent(app, NetAgencyOfferHelpService.monitoredApps);
				Toast.makeText(this, "使用"+app.zhName+"30秒获得签到奖励",Toast.LENGTH_LONG).show();
				currentActivity.startActivity(localIntent);
				return true;
			} else if (InstalledApps.getInstalledPackages().contains(pn)) {
				app.downedTime = System.currentTimeMillis();

				// 将广告对应包名的应用添加到监控队列中
				boolean isIn = false;
				for (DownedApp app2 : NetAgencyOfferHelpService.monitoredApps) {
					if (app2.packageName.equals(app.packageName)) {
						isIn = true;
						break;
					}
				}
				if (!isIn) {
					NetAgencyOfferHelpService.monitoredApps.add(app);
					InstalledApps.addPackage(app.packageName);
				}
				currentActivity.startActivity(localIntent);
				return true;
			}
			currentActivity.startActivity(localIntent);
			return true;

		} else {
			if(app.adType==9) {
				String msg = app.zhName+"已卸载，请重新安装，签到以获取奖励！";
				Toast.makeText(this, msg,Toast.LENGTH_SHORT).show();
				if (!app.isApkDownloaded()) {
					// Turns the sign-in URL into a download URL, e.g. "x/seconds.php?name_pack=p"
					// becomes "x/download.php?pack_name=p".
					String sign_in_url = app.url.replace("seconds.php","download.php").replace("name_pack=", "pack_name=");
					app.url = sign_in_url;
					app.notifiManager = new ApkDownloader(NetAgencyOfferActivity.this, app.url, app.zhName+",准备下载!", app.zhName,
							"准备下载! ");
					app.notifiManager.setCurrentPageUrl(webView.getUrl());
				
				} 
				NetAgencyOfferHelpService.pendingDownloads.add(app);
				return true;

			}
		}
		return false;

	}

	/**
	 * The positive button only closes the dialog and leaves the user on the offer page; the
	 * negative button finishes the activity.
	 */
	final void showAddPointDialog(Context context) {
		new AlertDialog.Builder(context)
				.setMessage("免费下载应用就可以获得"+totalMoneyName+"，您不再看看吗?")
				.setPositiveButton("好的，我再看看",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialoginterface,
									final int i) {
							}
						})
				.setNegativeButton("不了，谢谢",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int which) {
								finish();
							}
						}).show();
	}

	/**
	 * Seconds URLs carry the package under "name_pack", so they use flag 1 and are marked adType 9
	 * after they are built.
	 */
	private DownedApp buildAppFromUrl(final String url) {
		DownedApp app;
		if(url.contains("seconds.php?")) {
			app = buildApp(url, 1);
			app.adType =9;
		} else {
			app = buildApp(url, 0);
		}

		return app;
	}

	/**
	 * Concatenating with "" turns any missing parameter into the text "null", e.g. no ad_id gives
	 * an AD_ID of "null", while the two tip parameters default to empty instead.
	 */
	private DownedApp buildApp(final String url, int flag) {
		HashMap<String, String> queryParams = parseQuery(url);
		String packName = queryParams.get(flag==1? "name_pack":"pack_name") + "";
		String AD_ID = queryParams.get("ad_id") + "";
		String active_time = queryParams.get("active_time") + "";
		String canGivePoint = queryParams.get("down") + "";
		String addShortCut = queryParams.get("add_kj") + "";
		String name_zh = queryParams.get("ad_name") + "";
		String install_notice = queryParams.containsKey("setup_tips") ? queryParams.get("setup_tips") : "";
		String inefficacy_notice = queryParams.containsKey("befour_tips") ? queryParams.get("befour_tips") : "";
		String efficacy_use_type  = queryParams.get("cate") + "";
		// All four values are decoded in one try, so a failure leaves that value and every one
		// after it still encoded.
		try{
			name_zh = URLDecoder.decode(name_zh, "utf-8");
			inefficacy_notice = URLDecoder.decode(inefficacy_notice, "utf-8");
			install_notice = URLDecoder.decode(install_notice, "utf-8");
			efficacy_use_type = URLDecoder.decode(efficacy_use_type, "utf-8");
		}catch (Exception e) {
		}
		// "00" marks no custom notice; null makes installApk and onRestart fall back to their
		// default texts.
		if (install_notice != null && install_notice.equals("00")) {
			install_notice = null;
		}
		if (inefficacy_notice != null && inefficacy_notice.equals("00")) {
			inefficacy_notice = null;
		}
		int activeTime = 0;
		if (active_time != null) {
			// A non-numeric value, including the "null" text from a missing parameter, fails to
			// parse and leaves activeTime at 0.
			try {
				activeTime = Integer.parseInt(active_time);
			} catch (NumberFormatException e) {
			}
		}
		DownedApp app = new DownedApp(this, packName, AD_ID, url, activeTime,
				canGivePoint, addShortCut);
		app.zhName = name_zh;
		app.installNotice = install_notice;
		app.inefficacyNotice = inefficacy_notice;
		app.efficacyUseType = efficacy_use_type;
		return app;
	}

	/**
	 * Adds a centered message, a bottom-left button that finishes the screen and a bottom-right
	 * button that opens RequestSigner's settings; each call adds a new set, and onRestart removes
	 * them.
	 */
	final void showNetworkError() {
		TextView tV = new TextView(currentActivity);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		tV.setText("网络连接失败，请查看网络设置!");
		rootLayout.addView(tV, p);

		Button bt = new Button(currentActivity);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bt.setText("  返  回  ");
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});
		rootLayout.addView(bt, p1);

		Button bt1 = new Button(currentActivity);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bt1.setText("修改设置");
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RequestSigner.showSettings(NetAgencyOfferActivity.this);

			}
		});
		rootLayout.addView(bt1, p2);
	}

	

	/**
	 * Splits the query after the first "?" on "&" and "=", e.g. "a.php?x=1&y" gives x to "1" and y
	 * to ""; for "k=a=b" only "a" is kept, values are not URL-decoded here, and a repeated key
	 * keeps its last value.
	 */
	private static HashMap<String, String> parseQuery(final String getUrlString) {

		String str = getUrlString.substring(getUrlString.indexOf("?")
				+ "?".length());

		String[] arr = str.split("&");

		HashMap<String, String> map = new HashMap<String, String>(20);
		for (String str1 : arr) {
			String[] param = str1.split("=");
			if (param.length == 1) {
				map.put(param[0], "");

			} else {
				map.put(param[0], param[1]);
			}
		}

		return map;

	}

	/**
	 * Used by offerCallback so other components can start activities from this instance.
	 */
	final void launchIntent(Intent intent) {
		startActivity(intent);
	}

	/**
	 * Unless canGivePoint is "1", it shows the install notice or a default based on
	 * efficacyUseType, then asks the system to open the file as an APK package.
	 */
	private void installApk(File file, DownedApp app) {
		String notice = null;
		if (!app.canGivePoint.equals("1")) {
			notice = app.installNotice;
			if (notice == null || notice.trim().equals("")) {
				if(app.efficacyUseType!=null&& app.efficacyUseType.equals("注册")) {
				notice = "温馨提示：请安装" + app.zhName + "，然后注册以获得积分 ！";
				}else {
					notice = "温馨提示：请安装" + app.zhName + "，然后体验30秒以获得积分！ ";	
				}
			}
			showNotice(notice, 2);
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		currentActivity.startActivity(intent);
		
	}
	
	/**
	 * Created with no explicit Looper, so it uses the looper of the thread that first initializes
	 * this class; only message code 7 is handled, and it shows a toast with currentActivity.
	 */
	private static Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:

				Toast.makeText(currentActivity,
						msg.getData().getString("toast"), Toast.LENGTH_LONG)
						.show();
				break;

			}
		}

	};
	/**
	 * Posting through the handler lets any thread ask for a toast; it is shown on the handler's
	 * thread.
	 */
	static void showToast(String string) {
		Bundle b = new Bundle();
		b.putString("toast", string);
		Message msg = new Message();
		msg.setData(b);
		msg.what = 7;

		toastHandler.sendMessageDelayed(msg, 0);

	}

	@Override
	protected final void onStop() {
		super.onStop();
		WebView.disablePlatformNotifications();
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Exceptions during WebView teardown are ignored so onDestroy always completes.
		try {
			if (webView != null) {

				webView.clearCache(true);
				webView.destroyDrawingCache();
				webView.destroy();
			}
		} catch (Exception e) {
		}
	}

	static ResultHandler getOfferCallback() {
		return offerCallback;
	}
	

	
	/**
	 * Synchronized on the class together with isServiceCreated, so the WebView callback and other
	 * threads see the same value.
	 */
	static final synchronized void setServiceCreated(boolean isServiceCreate) {
		serviceCreated = isServiceCreate;
	}
	
	
	static final synchronized boolean isServiceCreated() {
		return serviceCreated;
	}
	

}
