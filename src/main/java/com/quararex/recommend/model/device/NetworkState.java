package com.quararex.recommend.model.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quararex.recommend.core.AppManager;

/**
 * The current connection, read from the application context that AppManager holds. getInstance()
 * re-reads it on every call.
 */
public final class NetworkState {
    private static final NetworkState instance = new NetworkState();

    /** "WiFi", "Mobile" or "None". */
    public String type = "None";
    public String networkTypeName = "";
    public String networkName = "";

    public static synchronized NetworkState getInstance() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            instance.type = "None";
            instance.networkTypeName = "";
            instance.networkName = "";
        } else {
            instance.type = info.getType() == ConnectivityManager.TYPE_WIFI ? "WiFi" : "Mobile";
            instance.networkTypeName = info.getTypeName();
            instance.networkName = info.getType() == ConnectivityManager.TYPE_WIFI ? getWifiName()
                    : String.valueOf(info.getSubtypeName());
        }
        return instance;
    }

    private static NetworkInfo activeNetwork() {
        Context context = AppManager.getInstance().getContext();
        if (context == null)
            return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static String getWifiName() {
        Context context = AppManager.getInstance().getContext();
        if (context == null)
            return "";
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
