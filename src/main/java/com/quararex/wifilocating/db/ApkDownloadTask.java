/*
 * Downloads the file at the first URL argument on a background thread into "upgrade.apk" in the
 * external cache directory, or the internal one when there is none, and publishes the percentage
 * read. On the UI thread each percentage goes to the activity's progress dialog and to a
 * notification, so the activity must implement DialogProvider or the casts fail. When the task
 * ends, the dialog is dismissed. A null file turns the notification into a failure message;
 * otherwise the notification is removed and the installer is started for result. onStalled cancels
 * the task and runs that same end step itself, and the finished flag stops it from doing so once
 * the task has already ended.
 */
package com.quararex.wifilocating.db;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.service.scan.DialogProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK, showing the progress in the activity's dialog and in notification 2,
 * then opens the installer with startActivityForResult.
 */
public final class ApkDownloadTask extends AsyncTask<String, Integer, File> {
    /**
     * One id for the progress, failure and cancel calls, so each one replaces or removes the same
     * notification.
     */
    static final int NOTIFICATION_ID = 2;
    private final Activity activity;
    private final NotificationManager notificationManager;
    /**
     * Set on the UI thread in onPostExecute and read in onStalled, which posts its work to the UI
     * thread and so may itself be called from another thread.
     */
    private volatile boolean finished = false;

    public ApkDownloadTask(Activity activity) {
        this.activity = activity;
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected File doInBackground(String... urls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // Any status other than 200, redirects included, ends with null, which onPostExecute
            // reports as a failed download.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            // getContentLength gives -1 when the server sends no length; progress is then never
            // published, though the file is still written.
            int total = conn.getContentLength();
            // The name is fixed, so each download overwrites the file left by the previous one.
            File file = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), "upgrade.apk");
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                int done = 0;
                while ((n = in.read(buf)) > 0) {
                    // Set by cancel(true) in onStalled; the finally block below still closes the
                    // streams on this return.
                    if (isCancelled()) {
                        return null;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        // The 100L makes the product a long, so large files cannot overflow an
                        // int: 3,000,000 of 6,000,000 bytes gives 50.
                        publishProgress(Integer.valueOf((int) (done * 100L / total)));
                    }
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            return file;
        } catch (Exception e) {
            // Any URL, connection or write error also ends with null.
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        ProgressDialog dialog = ((DialogProvider) activity).getProgressDialog();
        if (dialog != null) {
            dialog.setProgress(values[0].intValue());
        }
        notify(activity.getString(R.string.activity_more_msg_new_version_downloading), values[0].intValue());
    }

    @Override
    protected void onPostExecute(File file) {
        // Set before anything else, so a later onStalled call finds the task finished and does
        // nothing.
        finished = true;
        ProgressDialog dialog = ((DialogProvider) activity).getProgressDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (file == null) {
            // Progress -1 makes notify leave out the bar and let a tap dismiss the message.
            notify(activity.getString(R.string.activity_more_msg_new_version_download_failed), -1);
            return;
        }
        notificationManager.cancel(NOTIFICATION_ID);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // A file: URI with the package-archive MIME type; the request code is 0.
        activity.startActivityForResult(intent, 0);
    }

    /** The download made no progress for a while: it is given up. */
    public void onStalled() {
        // cancel returns false when the task has already completed or been cancelled, so this path
        // runs at most once. A cancelled AsyncTask never gets onPostExecute, so the failure step
        // is called here by hand on the UI thread.
        if (!finished && cancel(true)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(null);
                }
            });
        }
    }

    private void notify(String text, int progress) {
        Notification.Builder builder = new Notification.Builder(activity)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(activity.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(progress < 0);
        // The bar's maximum of 100 matches the percentages that doInBackground publishes.
        if (progress >= 0) {
            builder.setProgress(100, progress, false);
        }
        // From API 26 a notification needs a channel; creating the "core" channel again on each
        // call keeps the existing one.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel("core", activity.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("core");
        }
        notificationManager.notify(NOTIFICATION_ID, builder.getNotification());
    }
}
