/*
 * Turns a network's detailed connection state into one localized status line, passing the SSID,
 * with its quotes stripped, as the only format argument of the chosen string resource.
 */
package com.quararex.wifilocating.ui.activity.support;

import android.content.Context;
import android.net.NetworkInfo;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.netutil.WifiUtil;

/** The status line for a connection state of one network, e.g. "Connected to Home". */
public final class WifiStatusText {
    public static String getStatusText(Context context, String ssid, NetworkInfo.DetailedState state) {
        String name = WifiUtil.stripQuotes(ssid);
        // A null name or the "<unknown ssid>" placeholder becomes an empty string, so that
        // placeholder never appears in the status text.
        if (name == null || "<unknown ssid>".equals(name)) {
            name = "";
        }
        int res;
        // A null state makes this switch throw a NullPointerException, so callers must pass a real
        // DetailedState.
        switch (state) {
        case SCANNING:
            res = R.string.wifi_status_scanning;
            break;
        case CONNECTING:
            res = R.string.wifi_status_connecting;
            break;
        case AUTHENTICATING:
            res = R.string.wifi_status_authenticating;
            break;
        case OBTAINING_IPADDR:
            res = R.string.wifi_status_obtaining_ip;
            break;
        case CONNECTED:
            res = R.string.wifi_status_connected;
            break;
        case DISCONNECTING:
            res = R.string.wifi_status_disconnecting;
            break;
        case FAILED:
            res = R.string.wifi_status_failed;
            break;
        // Any state without its own case, such as IDLE, BLOCKED or SUSPENDED, shows the
        // disconnected text.
        default:
            res = R.string.wifi_status_disconnected;
            break;
        }
        return context.getString(res, name);
    }
}
