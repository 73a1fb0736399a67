/*
 * Keeps the app and activity type that AppSDK.downloadApk passed in. On any click, whatever the
 * button index, it calls DownloadScheduler.init() and then downloadNow for that app. It passes the
 * current list activity when activityType is 1 and the current detail activity otherwise.
 */
package com.quararex.recommend.js;

import android.content.DialogInterface;

import com.quararex.recommend.download.DownloadScheduler;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.ui.HtmlAppDetailActivity;
import com.quararex.recommend.ui.HtmlAppListActivity;

/**
 * Starts the download once the user confirms downloading without WiFi.
 */
final class DownloadConfirmListener implements DialogInterface.OnClickListener {
	 
	 DownloadConfirmListener(AppSDK appSdk, int type, AppInfo appInfo) {
		 this.appSdk = appSdk;
		 this.activityType = type;
		 this.appInfo = appInfo;
	 }
	 
	 @Override
	 public final void onClick(DialogInterface dialog, int which) {
		 if (activityType == 1) {
			 HtmlAppListActivity activity = HtmlAppListActivity.getInstance();
			 DownloadScheduler.init();
			 DownloadScheduler.downloadNow(appInfo, activity);
		} else {
			HtmlAppDetailActivity activity = HtmlAppDetailActivity.getInstance();
			DownloadScheduler.init();
			DownloadScheduler.downloadNow(appInfo, activity);
		}
	 }
	 
	 final AppSDK appSdk;
	 final int activityType;
	 final AppInfo appInfo;
}
