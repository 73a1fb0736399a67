/*
 * Shows a what's-new dialog for an available update and, on confirmation, downloads the new
 * package under a progress dialog. onCreate reads the UpdateInfo passed as the "lvi" extra and
 * renders its HTML description in a WebView inside a non-cancelable alert. startDownload builds
 * the progress dialog, creates an ApkDownloadTask and starts a watcher thread before executing the
 * task. getProgressDialog exposes that dialog through DialogProvider.
 */
package com.quararex.wifilocating.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.db.ApkDownloadTask;
import com.quararex.wifilocating.db.UpdateInfo;
import com.quararex.wifilocating.service.scan.DialogProvider;

/**
 * 升级信息的界面
 *
 */
public class AppUpgradeActivity extends Activity implements DialogProvider {
	
	/** The notificationManager. */
	NotificationManager notificationManager;
	
	/** The downloadTask. */
	protected ApkDownloadTask downloadTask;
	
	/** The version info. */
	UpdateInfo versionInfo;
	
	/** The progressDialog. */
	ProgressDialog progressDialog;
	
	/**
	 * 取消下载通知
	 */
	static void cancelNotification(AppUpgradeActivity activity) {
		// Uses the manager fetched in onCreate, so this must run after onCreate.
		activity.notificationManager.cancel(2);
	}
	
	/**
	 * 显示下载进度框并开始下载新版本
	 */
	static void startDownload(AppUpgradeActivity activity, UpdateInfo info) {
		Log.d("AppUpgradeActivity", "to update app to latest...");
		// Each call replaces any earlier dialog, and it is assigned before the task and watcher
		// are created, so getProgressDialog already returns it when they start.
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setMessage(activity.getResources().getString(R.string.activity_more_msg_new_version_downloading));
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog is cancelable, so the back key dismisses it and fires the dismiss listener.
		activity.progressDialog.setCancelable(true);
		activity.progressDialog.setProgress(0);
		activity.progressDialog.setOnDismissListener(new DownloadDismissListener(activity));
		activity.progressDialog.setButton(activity.getResources().getString(R.string.btn_cancel), new DownloadCancelListener(activity));
		activity.progressDialog.show();
		activity.downloadTask = new ApkDownloadTask(activity);
		// The watcher thread starts before execute and runs alongside the task.
		new Thread(new AppUpgradeProgressWatcher(activity)).start();
		// The task's only argument is the update's download URL.
		activity.downloadTask.execute(new String[] { info.downloadUrl });
	}
	
	/**
	 * 返回ProgressDialog对象
	 */
	@Override
	public final ProgressDialog getProgressDialog() {
		// Null until startDownload has run.
		return progressDialog;
	}
	
	/**
	 * 结束当前页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from a started activity closes this screen, whatever the request and result
		// codes.
		finish();
	}
	
	/**
     * 框架重写方法，创建时执行
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 调用父类的方法
		super.onCreate(savedInstanceState);

		// 获取通知管理类
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// 获取传入的升级信息
		versionInfo = (UpdateInfo) getIntent().getSerializableExtra("lvi");
		
		// 升级信息提示框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(null);
		builder.setCancelable(false);
		builder.setTitle(R.string.act_more_dlg_title_whatsnew);
		WebView wv=new WebView(this);
		// onCreate needs the "lvi" extra to hold an UpdateInfo, because its description is loaded
		// here as UTF-8 HTML with no base URL.
		wv.loadDataWithBaseURL(null, versionInfo.description,"text/html", "utf-8", null); 
		builder.setView(wv);
		builder.setPositiveButton(R.string.act_appupgrade_btn_upgrade, new UpgradeConfirmListener(this));
		builder.setNegativeButton(R.string.btn_cancel, new UpgradeCancelListener(this));
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
