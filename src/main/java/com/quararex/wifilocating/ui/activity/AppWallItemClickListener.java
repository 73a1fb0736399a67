/*
 * Opens the tapped tool. The internalApps entry's activityKey value is the Activity class to
 * start, and a null there opens the recommendations instead.
 */
package com.quararex.wifilocating.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quararex.wifilocating.ui.activity.support.RecommendLauncher;

import java.util.HashMap;

/** A tool opens its screen; the one without a screen opens the recommendations. */
final class AppWallItemClickListener implements AdapterView.OnItemClickListener {
    final AppWallActivity activity;

    AppWallItemClickListener(AppWallActivity appwallactivity) {
        activity = appwallactivity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position indexes internalApps, the same list the grid adapter shows.
        Class target = (Class) ((HashMap) activity.internalApps.get(position)).get(activity.activityKey);
        if (target == null) {
            RecommendLauncher.openRecommend(activity);
        } else {
            activity.startActivity(new Intent(activity, target));
        }
    }
}
