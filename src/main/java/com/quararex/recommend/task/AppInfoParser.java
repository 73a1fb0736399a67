package com.quararex.recommend.task;

import android.content.Context;
import android.os.Bundle;

import com.quararex.recommend.RecommendManager;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.AppList;
import com.quararex.recommend.net.AppListCallback;
import com.quararex.recommend.util.task.RequestTask;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the app list and puts it in the cache; parses the list and single apps.
 */
public final class AppInfoParser extends RequestTask {
    public static final String LIST_URL = "http://recommend.example/api/applist";

    public AppInfoParser(Context context, AppListCallback callback) {
        super(context, callback);
    }

    @Override
    protected Map request(Bundle extras) {
        Map result = get(LIST_URL, extras);
        if (errcode(result) == 1 && !RecommendManager.updateAppCache(context, (String) result.get("content")))
            result.put("errcode", Integer.valueOf(106));
        return result;
    }

    /** The apps of {"apps":[...]}; an empty list when there are none. */
    public static AppList parse(JSONObject json, Context context) {
        AppList list = new AppList();
        JSONArray apps = json.optJSONArray("apps");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            AppInfo info = parse(apps.optJSONObject(i));
            if (info != null)
                list.add(info);
        }
        return list;
    }

    /** One app; null without an appid. */
    public static AppInfo parse(JSONObject json) {
        if (json == null || json.optString("appid", "").length() == 0)
            return null;
        AppInfo info = new AppInfo();
        info.appId = json.optString("appid");
        info.recoId = json.optString("appreco");
        info.packageName = json.optString("pkg");
        info.name = json.optString("name");
        info.versionCode = json.optInt("versioncode");
        info.url = json.optString("url");
        info.downloadUrl = json.optString("apkurl");
        info.createTime = json.optLong("ctime");
        info.hasUpdate = json.optInt("hasupdate") == 1;
        return info;
    }
}
