package com.quararex.recommend.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quararex.recommend.action.RecommendHelper;
import com.quararex.recommend.net.AppListCallback;
import com.quararex.recommend.ui.HtmlAppDetailActivity;
import com.quararex.recommend.util.task.RequestTask;
import com.quararex.recommend.util.ui.NotificationHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server what to tell the user today; a notice with an app opens that app's detail
 * page. The day's query is written to nj.rc.
 */
public final class NotifyInfoTask extends RequestTask {
    static final int NOTIFICATION_ID = 0x52cd;

    public NotifyInfoTask(Context context, AppListCallback callback) {
        super(context, callback);
    }

    @Override
    protected Map request(Bundle extras) {
        return get("http://recommend.example/api/notify", extras);
    }

    @Override
    protected void onResult(Map result) {
        if (errcode(result) != 1)
            return;
        RecommendHelper.writeFile(String.valueOf(System.currentTimeMillis()), "nj.rc");
        try {
            JSONObject notice = new JSONObject((String) result.get("content"));
            if (!notice.has("title"))
                return;
            Intent intent = new Intent(context, HtmlAppDetailActivity.class);
            intent.putExtra("appid", notice.getString("appid"));
            intent.putExtra("appname", notice.optString("name"));
            intent.putExtra("from", "notify");
            NotificationHelper.show(context, NOTIFICATION_ID, notice.getString("title"),
                    notice.optString("content"), intent, 0, 0);
        } catch (JSONException e) {
            // no notice
        }
    }
}
