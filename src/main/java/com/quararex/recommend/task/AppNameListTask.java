package com.quararex.recommend.task;

import android.content.Context;
import android.os.Bundle;

import com.quararex.recommend.action.RecommendPrefs;
import com.quararex.recommend.net.AppListCallback;
import com.quararex.recommend.util.common.PrefsHelper;
import com.quararex.recommend.util.task.RequestTask;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the package names the server knows and keeps them, '|'-separated, as s_apppkg_names.
 */
public final class AppNameListTask extends RequestTask {
    public AppNameListTask(Context context, AppListCallback callback) {
        super(context, callback);
    }

    @Override
    protected Map request(Bundle extras) {
        Map result = get("http://recommend.example/api/pkgnames", extras);
        if (errcode(result) != 1)
            return result;
        try {
            JSONArray names = new JSONObject((String) result.get("content")).getJSONArray("pkgnames");
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < names.length(); i++) {
                if (i > 0)
                    joined.append('|');
                joined.append(names.getString(i));
            }
            PrefsHelper.put(context, "recommend_pref", "s_apppkg_names", joined.toString());
            RecommendPrefs.putCurrentTime(context, "l_time_getappname");
        } catch (JSONException e) {
            result.put("errcode", Integer.valueOf(106));
        }
        return result;
    }
}
