/*
 * On the download button, resolves the app's install info and fetches its APK on a new thread. It
 * then reports to the activity's handler: message 1 with the saved file's path on success, message
 * 2 on any failure. loadingCount is raised here and lowered by the handler, so each started
 * download ends with exactly one message.
 */
package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/** Download on an app's dialog: fetches its APK into "dir", then the handler installs it. */
final class AppDownloadConfirmListener implements DialogInterface.OnClickListener {
    final AppWallActivity activity;
    final JSONObject data;

    AppDownloadConfirmListener(AppWallActivity appwallactivity, JSONObject json) {
        activity = appwallactivity;
        data = json;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final HashMap info = AppWallActivity.getInstallInfo(activity, data);
        // With no install info there is no download, and loadingCount is left untouched.
        if (info == null) {
            return;
        }
        activity.loadingCount++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as the failure message, so an exception anywhere below leaves message 2
                // to be sent.
                Message msg = activity.helper.obtainMessage(2);
                try {
                    File dir = new File((String) info.get("dir"));
                    dir.mkdirs();
                    File apk = new File(dir, info.get("apkname") + ".apk");
                    HttpURLConnection conn = (HttpURLConnection) new URL((String) info.get("url")).openConnection();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apk);
                    try {
                        in.transferTo(out);
                    } finally {
                        out.close();
                        in.close();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("path", apk.getAbsolutePath());
                    // Reached only after the whole file is written; it replaces the failure
                    // message with message 1 and the path.
                    msg = activity.helper.obtainMessage(1);
                    msg.setData(bundle);
                } catch (Exception e) {
                }
                activity.helper.sendMessage(msg);
            }
        }).start();
    }
}
