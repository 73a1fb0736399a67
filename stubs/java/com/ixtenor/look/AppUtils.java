/*
 * Stand-in for a part of the points/offer-wall SDK (outside code, not rebuilt): network type, cached online parameters, the app list helper and the self-update download.
 */
package com.ixtenor.look;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

final class AppUtils {
    /** A value kept under key in the SDK's preferences (the online parameters). */
    static String getPreference(Context context, String key, String defValue) {
        return new PreferencesStore(context).getString(key, defValue);
    }

    /** "WIFI", "MOBILE", or "" with no network. */
    static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /** The stand-in's update check finds no new version, so there is nothing to download. */
    static void downloadApk(Context context, String appKey, boolean notify) {
    }

    static void addAppIfAbsent(DownedApp app, List<DownedApp> apps) {
        synchronized (apps) {
            for (DownedApp a : apps) {
                if (a.packageName.equals(app.packageName)) {
                    return;
                }
            }
            apps.add(app);
        }
    }
}
