/*
 * Grid adapter over the activity's internalApps list. Each entry is a HashMap read with the
 * activity's nameKey and iconKey, and is shown as a centered TextView with its icon drawn above
 * the text.
 */
package com.quararex.wifilocating.ui.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;

/** The app wall's own tools: each an icon over its name. */
final class AppWallAdapter extends BaseAdapter {
    final AppWallActivity activity;
    final Activity hostActivity;

    AppWallAdapter(AppWallActivity appwallactivity, Activity host) {
        activity = appwallactivity;
        hostActivity = host;
    }

    @Override
    public final int getCount() {
        return activity.internalApps.size();
    }

    @Override
    public final Object getItem(int position) {
        return activity.internalApps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Every row is a bare TextView, so a recycled view can be cast back and refilled.
        TextView view = convertView == null ? new TextView(hostActivity) : (TextView) convertView;
        HashMap item = (HashMap) activity.internalApps.get(position);
        view.setGravity(Gravity.CENTER);
        view.setText((String) item.get(activity.nameKey));
        // The drawable goes in the top slot, leaving the other three sides empty.
        view.setCompoundDrawablesWithIntrinsicBounds(null, (Drawable) item.get(activity.iconKey), null, null);
        return view;
    }
}
