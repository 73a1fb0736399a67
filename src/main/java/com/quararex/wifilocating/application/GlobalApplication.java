package com.quararex.wifilocating.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.quararex.wifilocating.db.ApDatabase;
import com.quararex.wifilocating.db.ApInfoStore;
import com.quararex.wifilocating.db.DeviceApi;
import com.quararex.wifilocating.db.GlobalPreferenceManager;
import com.quararex.wifilocating.netutil.StringUtils;
import com.quararex.wifilocating.service.StickyService;
import com.quararex.wifilocating.ui.activity.support.CrashHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The application object: system services, the preference store, the local AP database and the
 * device and version info. It registers the crash handler and starts the background service.
 */
public class GlobalApplication extends Application {
    private static GlobalApplication instance;
    private static boolean debugMode = false;

    private GlobalPreferenceManager preferenceStore;
    private ApDatabase apDatabase;
    private ApInfoStore apInfoStore;

    public static GlobalApplication getInstance() {
        return instance;
    }

    public static void setDebugMode(boolean flag) {
        debugMode = flag;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        preferenceStore = new GlobalPreferenceManager(PreferenceManager.getDefaultSharedPreferences(this));
        apDatabase = new ApDatabase(this);
        apInfoStore = new ApInfoStore(this);
        CrashHandler.getInstance().register(this);
        startService(new Intent(this, StickyService.class));
    }

    public GlobalPreferenceManager getPreferenceStore() {
        return preferenceStore;
    }

    public ApDatabase getApDatabase() {
        return apDatabase;
    }

    public ApInfoStore getApInfoStore() {
        return apInfoStore;
    }

    /**
     * Readies a server query: the device's dhid, which every query sends, is fetched from the server
     * and stored when the device has none yet. Blocks on the network, so it runs off the UI thread.
     */
    public void prepareQuery() {
        if (!preferenceStore.hasDhid()) {
            String dhid = DeviceApi.initDevice();
            if (!StringUtils.isEmpty(dhid)) {
                preferenceStore.setDhid(dhid);
            }
        }
    }

    public WifiManager getWifiManager() {
        return (WifiManager) getSystemService(Context.WIFI_SERVICE);
    }

    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public PowerManager getPowerManager() {
        return (PowerManager) getSystemService(Context.POWER_SERVICE);
    }

    /** The IMEI, or "" when the phone gives none. */
    public String getImei() {
        try {
            String id = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** The SIM serial number, or "" when there is none. */
    public String getSimSerialNumber() {
        try {
            String sn = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
            return sn == null ? "" : sn;
        } catch (Exception e) {
            return "";
        }
    }

    /** The channel id from the manifest's meta-data "woa_key_channelid", or "". */
    public String getChannel() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("woa_key_channelid");
            return channel == null ? "" : String.valueOf(channel);
        } catch (Exception e) {
            return "";
        }
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /** The clock time (HH:mm) of the given moment. */
    public String formatTimeOfDay(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    /** The newest last-known fix of any location provider, or null. */
    public Location getLastKnownLocation() {
        Location best = null;
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
        }
        return best;
    }
}
