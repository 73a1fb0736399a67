package com.quararex.recommend.model.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Signal of the connected Wi-Fi: level 0-4 and RSSI in dBm, as text.
 */
public final class SignalMonitor {
    private final Context context;

    public SignalMonitor(Context context) {
        this.context = context;
    }

    private int rssi() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? 0 : info.getRssi();
    }

    public String getSignalStrength() {
        return String.valueOf(WifiManager.calculateSignalLevel(rssi(), 5));
    }

    public String getRssi() {
        return String.valueOf(rssi());
    }
}
