/*
 * Preference screen for the "more" tab, where a tap on each item is routed by its key in
 * onPreferenceTreeClick. The version check starts MoreLoadTask. onVersionChecked reads an
 * UpdateInfo whose state is -1 on error and otherwise holds the server's version number, and
 * offers a download only when that number is higher than UpdateConfig.getAppVersion().
 * startDownload shows a cancelable horizontal progress dialog, then starts a
 * DownloadProgressRunnable thread and an ApkDownloadTask on the update's download URL.
 * getProgressDialog exposes the download dialog through DialogProvider.
 */
package com.quararex.wifilocating.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.db.ApkDownloadTask;
import com.quararex.wifilocating.db.UpdateConfig;
import com.quararex.wifilocating.db.UpdateInfo;
import com.quararex.wifilocating.service.scan.DialogProvider;
import com.quararex.wifilocating.ui.activity.support.RecommendLauncher;

@SuppressWarnings("deprecation")
public class MoreActivity extends PreferenceActivity implements DialogProvider {
    static int pendingCount = 0;

    private Preference aboutPreference;

    /**
     * Holds the most recent MoreLoadTask; each tap on the check-version item replaces it with a
     * new task.
     */
    AsyncTask checkVersionTask;
    ApkDownloadTask downloadTask;

    ProgressDialog checkDialog;
    ProgressDialog downloadDialog;

    /**
     * The dialog is shown before the download starts, and it is stored in downloadDialog, the
     * field getProgressDialog returns. The progress thread is started just before the download
     * task is executed.
     */
    static void startDownload(MoreActivity activity, UpdateInfo updateInfo) {
        activity.downloadDialog = new ProgressDialog(activity);
        activity.downloadDialog.setMessage(activity.getResources().getString(R.string.activity_more_msg_new_version_downloading));
        activity.downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelable, so the back key can dismiss it and trigger the dismiss listener as well as
        // the cancel button.
        activity.downloadDialog.setCancelable(true);
        activity.downloadDialog.setProgress(0);
        activity.downloadDialog.setOnDismissListener(new DownloadDialogDismissListener(activity));
        activity.downloadDialog.setButton(activity.getResources().getString(R.string.btn_cancel),
                new DownloadCancelClickListener(activity));
        activity.downloadDialog.show();
        activity.downloadTask = new ApkDownloadTask(activity);
        new Thread(new DownloadProgressRunnable(activity)).start();
        activity.downloadTask.execute(new String[]{updateInfo.downloadUrl});
    }

    @Override
    public final ProgressDialog getProgressDialog() {
        return downloadDialog;
    }

    public final void onVersionChecked(UpdateInfo updateInfo) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this).setTitle(R.string.activity_more_check_new_version_title);
        // A state of -1 only shows an error message with no download option.
        if (-1 == updateInfo.state) {
            dlgBuilder.setMessage(R.string.activity_more_check_new_version_error).setPositiveButton(R.string.btn_ok, null).create().show();
        } else {
            int currentVersion = UpdateConfig.getAppVersion();
            int serverVersion = updateInfo.state;
            try {
                // Example: current version 17 and server state 18 offer the download; a server
                // state of 17 or lower reports that no new version is available.
                if (currentVersion < serverVersion) {
                	dlgBuilder.setMessage(R.string.activity_more_msg_new_version_detected)
                    .setPositiveButton(R.string.btn_ok, 
                            new MoreDownloadClickListener(this, updateInfo))
                    .setNegativeButton(R.string.btn_cancel, null).create().show();
                } else {
                    dlgBuilder.setMessage(R.string.activity_more_msg_no_new_version_available)
                        .setPositiveButton(R.string.btn_ok, null).create().show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows a cancelable spinner while the version check runs; its cancel button goes through
     * CancelTaskClickListener, which is given this activity.
     */
    public final void showCheckingDialog() {
        checkDialog = new ProgressDialog(this);
        checkDialog.setMessage(getResources().getString(R.string.activity_more_check_new_version_message));
        checkDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        checkDialog.setCancelable(true);
        checkDialog.setButton(getResources().getString(R.string.btn_cancel), 
                new CancelTaskClickListener(this));
        checkDialog.show();
    }

    public void btnStartRecommend(View v) {
        RecommendLauncher.openRecommend(this);
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        addPreferencesFromResource(R.xml.pref_act_more);

        // pref_act_more must define a preference keyed "about", because its summary is set at once
        // to the app's version name.
        aboutPreference = findPreference("about");
        aboutPreference.setSummary(GlobalApplication.getInstance().getVersionName());
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		// Each branch compares the clicked preference with the one found by key. Returning true
		// marks the click as handled, and unknown preferences return false for default handling.
		if (preference == findPreference("settings")) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (preference == findPreference("checkNewVersion")) {
            checkVersionTask = new MoreLoadTask(this).execute();
        } else if (preference == findPreference("about")) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (preference == findPreference("sendto")) {
            // Shares a plain-text subject and body through the system chooser, so the user picks
            // the target app.
            Intent intent = new Intent(Intent.ACTION_SEND);  
            intent.setType("text/plain");  
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.act_more_sendto_subject));  
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.act_more_sendto_content));  
            startActivity(Intent.createChooser(intent, getString(R.string.act_more_sendto_title)));
        } else if (preference == findPreference("hotActs")) {
            // handled without opening anything
        } else if (preference == findPreference("userguide")) {
            startActivity(new Intent(this, UserGuideActivity.class));
        } else if (preference == findPreference("feedback")) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else {
            return false;
        }
        return true;
    }

}
