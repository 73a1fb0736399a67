/*
 * Turns a tap on an About row into an Intent for that row's screen, carrying the row's url and
 * title as extras.
 */
package com.quararex.wifilocating.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** A row of the About list opens its page (urls) in its screen (targetActivities). */
final class AboutItemClickListener implements AdapterView.OnItemClickListener {
    final AboutActivity activity;

    AboutItemClickListener(AboutActivity aboutactivity) {
        activity = aboutactivity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // All three lists are read at the same position, so targetActivities, urls and names must
        // stay aligned and at least as long as the list.
        Intent intent = new Intent(activity, (Class) activity.targetActivities.get(position));
        intent.putExtra("url", activity.urls[position]);
        intent.putExtra("title", activity.names[position]);
        activity.startActivity(intent);
    }
}
