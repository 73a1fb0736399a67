package com.quararex.wifilocating.ui.activity.support;

import android.app.Activity;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.recommend.api.RecommendAPI;

/**
 * The way into app recommendations: checks the SDK's manifest entries, starts it with this app's
 * ids (and, the first time, its background service), then opens the list.
 */
public final class RecommendLauncher {
    public static void openRecommend(Activity activity) {
        if (!RecommendAPI.check(activity))
            return;
        String appId = activity.getString(R.string.recommend_app_id);
        String channelId = activity.getString(R.string.recommend_channel_id);
        boolean first = !RecommendAPI.bInit;
        if (!RecommendAPI.init(activity, appId, channelId))
            return;
        if (first)
            RecommendAPI.startService(activity, appId, channelId);
        RecommendAPI.openRecommendActivity(activity);
    }
}
