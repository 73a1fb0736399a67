package com.quararex.recommend.model;

import android.content.Context;

import com.quararex.recommend.RecommendManager;

/**
 * One recommended app, as the server lists it and the cache stores it.
 */
public final class AppInfo {
    public String appId;
    public String recoId;
    public String packageName;
    public String name;
    /** Base URL of the app's detail page. */
    public String url;
    /** Where its apk is fetched from. */
    public String downloadUrl;
    public int versionCode;
    /** 0 update and package ready, 1 not installed and package ready, 2 update, 3 not installed, 4 installed. */
    public int status = 3;
    public boolean isRecent;
    public boolean hasUpdate;
    public boolean local = true;
    public long createTime;

    public void refreshStatus(Context context) {
        status = RecommendManager.checkAppStatus(context, packageName, versionCode);
    }
}
