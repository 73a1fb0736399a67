package com.quararex.recommend.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.quararex.recommend.action.RecommendHelper;
import com.quararex.recommend.net.AppListCallback;
import com.quararex.recommend.util.task.RequestTask;

import java.util.Map;

/**
 * Uploads the installed non-system apps ("package versionCode" lines, gzipped); a success is
 * written to tj.rc.
 */
public final class AppInfoUploadTask extends RequestTask {
    private byte[] payload;

    public AppInfoUploadTask(Context context, AppListCallback callback) {
        super(context, callback);
    }

    public byte[] buildPayload() {
        StringBuilder text = new StringBuilder();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                continue;
            text.append(info.packageName).append(' ').append(info.versionCode).append('\n');
        }
        if (text.length() == 0)
            return null;
        try {
            return RecommendHelper.gzipCompress(text.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    public void setPayload(byte[] data) {
        payload = data;
    }

    @Override
    protected Map request(Bundle extras) {
        Map result = upload("http://recommend.example/api/appinfo", payload);
        if (errcode(result) == 1)
            RecommendHelper.writeFile(String.valueOf(System.currentTimeMillis()), "tj.rc");
        return result;
    }
}
