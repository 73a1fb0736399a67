/*
 * Stand-in for a part of the points/offer-wall SDK (outside code, not rebuilt): one offered app and its reward state.
 */
package com.ixtenor.look;

import android.content.Context;

import java.io.File;

public class DownedApp {
    String packageName;
    String adId;
    String url;
    int activeTime;
    String canGivePoint;
    String addShortCut;
    String zhName;
    String installNotice;
    String inefficacyNotice;
    String efficacyUseType;
    String signInUrl;
    int adType;
    int addPointStep;
    int addPointStepSignIn;
    long downedTime;
    long signInListPutInTime;
    ApkDownloader notifiManager;

    DownedApp(Context context, String packageName, String adId, String url, int activeTime,
            String canGivePoint, String addShortCut) {
        this.packageName = packageName;
        this.adId = adId;
        this.url = url;
        this.activeTime = activeTime;
        this.canGivePoint = canGivePoint;
        this.addShortCut = addShortCut;
    }

    boolean isApkDownloaded() {
        return ApkDownloader.apkFile(packageName).exists();
    }
}
