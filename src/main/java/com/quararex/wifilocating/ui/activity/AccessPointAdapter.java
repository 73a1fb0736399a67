/*
 * Adapter behind the Wi-Fi list, where items holds AccessPoint objects. Each row shows the SSID
 * plus either the live connection state, when the owning WifiListActivity reports a connection for
 * that AP, or the security type and signal level. Row views are reused through convertView.
 */
package com.quararex.wifilocating.ui.activity;

import android.app.Activity;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;
import com.quararex.wifilocating.ui.activity.support.WifiStatusText;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the Wi-Fi list: each network's name, and its state (when connected) or its
 * security and signal. Subclasses show other items from the same list.
 */
class AccessPointAdapter extends BaseAdapter {
    final WifiListActivity owner;
    final Activity hostActivity;
    /**
     * Raw list filled from outside; getView casts each entry to AccessPoint.
     */
    List items = new ArrayList();

    AccessPointAdapter(WifiListActivity wifilistactivity, Activity activity) {
        owner = wifilistactivity;
        hostActivity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated only when the list hands over no recycled row; a recycled row has both
            // texts overwritten below.
            view = hostActivity.getLayoutInflater().inflate(R.layout.act_wifilist_item, null);
        }
        AccessPoint ap = (AccessPoint) items.get(position);
        ((TextView) view.findViewById(R.id.act_wifilist_item_ssid)).setText(ap.ssid);
        String summary;
        // A non-null WifiInfo marks this AP as the current connection; its supplicant state is
        // mapped to a detailed state for the status text.
        WifiInfo info = owner.connectionOf(ap);
        if (info != null) {
            NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());
            summary = WifiStatusText.getStatusText(hostActivity, ap.ssid, state);
        } else {
            // securityType indexes the wifi_security array, so it must lie within that array.
            summary = hostActivity.getResources().getStringArray(R.array.wifi_security)[ap.securityType];
            int signal = ap.getSignalLevel();
            // A level of -1 shows the not-in-range text; any other level indexes wifi_signal, e.g.
            // 2 picks its third entry.
            summary += ", " + (signal == -1 ? hostActivity.getString(R.string.act_wifilist_not_in_range)
                    : hostActivity.getResources().getStringArray(R.array.wifi_signal)[signal]);
        }
        ((TextView) view.findViewById(R.id.act_wifilist_item_summary)).setText(summary);
        return view;
    }
}
