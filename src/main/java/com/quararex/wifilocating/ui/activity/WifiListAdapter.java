package com.quararex.wifilocating.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridato.wifinder17luyouqi.R;

final class WifiListAdapter extends AccessPointAdapter {
    final WifiListActivity listActivity;

    public WifiListAdapter(WifiListActivity wifilistactivity, Activity activity) {
        super(wifilistactivity, activity);
        listActivity = wifilistactivity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        WifiListItemHolder holder;
        View view = convertView;
        // A recycled row comes with its holder in the tag, so findViewById runs only for newly
        // inflated rows.
        if (view == null) {
            view = hostActivity.getLayoutInflater().inflate(
                    R.layout.act_wifilist_dlg_item, null);
            holder = new WifiListItemHolder(this);
            holder.text = (TextView) view.findViewById(R.id.tv_content);

            view.setTag(holder);
        } else {
            holder = (WifiListItemHolder) view.getTag();
        }

        final WifiListItem listItem = (WifiListItem) items.get(position);
        holder.text.setText(listItem.text);
        // Both branches set a color because a recycled view keeps the color of the row it showed
        // before.
        if (listItem.highlighted) {
            holder.text.setTextColor(Color.parseColor("#1295df"));
        } else {
            holder.text.setTextColor(Color.BLACK);
        }

        return view;
    }
}
