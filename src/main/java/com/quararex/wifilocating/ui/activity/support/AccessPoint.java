package com.quararex.wifilocating.ui.activity.support;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quararex.wifilocating.netutil.InternetCheckResult;
import com.quararex.wifilocating.netutil.WifiUtil;

/**
 * One Wi-Fi network: a configured network, a scan result, or the connected network. Security is
 * 0 open, 1 WEP, 2 PSK, 3 EAP (the index into wifi_security).
 */
public class AccessPoint {
    public String ssid;
    public String bssid;
    /** -1 when the network is not configured. */
    public int networkId;
    public int securityType;
    /** The RSSI; -1 when out of range. */
    private int level = -1;
    private InternetCheckResult connectionStatus;

    public AccessPoint(Context context, WifiConfiguration config) {
        ssid = config.SSID == null ? "" : WifiUtil.stripQuotes(config.SSID);
        bssid = config.BSSID;
        networkId = config.networkId;
        securityType = WifiUtil.getConfigSecurity(config);
    }

    public AccessPoint(Context context, ScanResult result) {
        ssid = result.SSID;
        bssid = result.BSSID;
        networkId = -1;
        securityType = WifiUtil.getScanResultSecurity(result);
        level = result.level;
    }

    public AccessPoint(Context context, WifiConfiguration config, WifiInfo info) {
        this(context, config);
        bssid = info.getBSSID();
        level = info.getRssi();
    }

    /** Same SSID and security; a match takes the result's level (the strongest seen). */
    public boolean matches(ScanResult result) {
        if (!ssid.equals(result.SSID) || securityType != WifiUtil.getScanResultSecurity(result)) {
            return false;
        }
        if (level == -1 || result.level > level) {
            level = result.level;
        }
        return true;
    }

    public int getLevel() {
        return level;
    }

    /** 0..3, the index into wifi_signal; -1 when out of range. */
    public int getSignalLevel() {
        return level == -1 ? -1 : WifiManager.calculateSignalLevel(level, 4);
    }

    public InternetCheckResult getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(InternetCheckResult connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
}
