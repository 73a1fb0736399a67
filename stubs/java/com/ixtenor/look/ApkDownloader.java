/*
 * Stand-in for a part of the points/offer-wall SDK (outside code, not rebuilt): downloads one offered app's APK with a notification
 * (layout download_notification, text id download_text). Tapping the notification reopens the offer
 * wall at the page the download came from; a finished file goes to the wall's ResultHandler.
 */
package com.ixtenor.look;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ApkDownloader {
    private static final String CHANNEL = "netagency_download";
    private final Context context;
    private final String url;
    private final String tickerText;
    private final String title;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int notificationId;
    private String currentPageUrl;

    static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** Where the APK of a package is kept. */
    static File apkFile(String packageName) {
        return new File(StorageUtils.getSdCardPath() + "/download", packageName + ".apk");
    }

    ApkDownloader(Context context, String url, String tickerText, String title, String text) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.tickerText = tickerText;
        this.title = title;
        this.notificationId = url.hashCode();
        // Posted, so that the page set by setCurrentPageUrl goes into the notification.
        handler.post(() -> {
            notifyText(text);
            new Thread(this::download).start();
        });
    }

    void setCurrentPageUrl(String currentPageUrl) {
        this.currentPageUrl = currentPageUrl;
    }

    private void download() {
        File file = apkFile(Uri.parse(url).getQueryParameter("pack_name"));
        try {
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
        } catch (Exception e) {
            file.delete();
            handler.post(() -> notifyText("下载失败"));
            return;
        }
        handler.post(() -> {
            notifyText("下载完成");
            DownedApp app = null;
            synchronized (NetAgencyOfferHelpService.pendingDownloads) {
                for (DownedApp a : NetAgencyOfferHelpService.pendingDownloads) {
                    if (a.url.equals(url)) {
                        app = a;
                    }
                }
            }
            if (app != null && NetAgencyOfferActivity.getOfferCallback() != null) {
                NetAgencyOfferActivity.getOfferCallback().handleFile(file, app);
            }
        });
    }

    private void notifyText(String text) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews views = new RemoteViews(context.getPackageName(), getResourceId(context, "layout", "download_notification"));
        views.setTextViewText(getResourceId(context, "id", "download_text"), title + "  " + text);
        Intent open = new Intent(context, NetAgency.offerActivityClass);
        open.putExtra("currentPageUrl", currentPageUrl);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(tickerText)
                .setContent(views)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        nm.notify(notificationId, builder.build());
    }
}
