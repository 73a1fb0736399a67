/*
 * Keeps the Wi-Fi switch, mobile-data switch and access-point label of the widget in step with the
 * device. Static fields cache the Wi-Fi state, mobile-data state and SSID; initState fills them
 * once before the first toggle, and the update methods write icons or text into the widget's
 * RemoteViews and mark the widget as needing an update. toggleWifi sets wifiToggling so
 * onWifiStateChanged skips the state change the widget caused itself.
 */
package com.quararex.wifilocating.ui.support.search;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.RemoteViews;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.netutil.StringUtils;
import com.quararex.wifilocating.netutil.WifiUtil;
import com.quararex.wifilocating.ui.activity.WelcomeActivity;
import com.quararex.wifilocating.ui.activity.support.TransitionIntentService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class WifiWidget {
    private static boolean initialized = true;

    public static boolean wifiEnabled = false;

    public static boolean gprsEnabled = false;

    public static String ssid = "";

    // 由小工具主动切换wifi时置位，忽略随后的一次状态变化
    private static boolean wifiToggling = false;

    /**
     * Runs once: reads mobile data and Wi-Fi state and, only while Wi-Fi is on, the SSID.
     */
    private static void initState(Context context) {
        if (initialized) {
            initialized = false;
            readMobileDataEnabled(context);
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                wifiEnabled = wm.isWifiEnabled();
                if (wifiEnabled) {
                    WifiInfo wi = wm.getConnectionInfo();
                    if (wi != null) {
                        ssid = wi.getSSID();
                    }
                }
            }
        }
    }

    /**
     * Clears ssid first, so Wi-Fi off or missing connection info leaves it empty rather than
     * stale.
     */
    public static void refreshSsid(SearchWidgetViews widget) {
        ssid = "";
        WifiManager wm = (WifiManager) widget.getContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null && wm.isWifiEnabled()) {
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null) {
                ssid = wi.getSSID();
            }
        }
    }

    /**
     * With connected true it reads the SSID again and shows it, or the no-AP text when empty; a
     * non-empty SSID also runs onWifiStateChanged. With false it clears ssid and shows the
     * disconnected icon with the no-AP text.
     */
    public static void updateConnection(SearchWidgetViews widget, boolean connected) {
        Context context = widget.getContext();
        // 状态变化了，需要得到最新的SSID值
        if (connected) {
            String ssid_tmp = "";
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null && wm.isWifiEnabled()) {
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null) {
                    ssid_tmp = wi.getSSID();
                }
            }
            String apNameText = "";
            if (StringUtils.isEmpty(ssid_tmp)) {
                apNameText = context.getString(R.string.widget_ap_noap);
            }
            else {
                apNameText = ssid_tmp;
                onWifiStateChanged(widget);
            }

            // 更新全局变量ssid
            ssid = ssid_tmp;

            RemoteViews rv = widget.getRemoteViews();
            rv.setImageViewResource(R.id.appwidget_ic_connect, R.drawable.widget_connect_en);
            rv.setTextViewText(R.id.appwidget_apname, apNameText);

            widget.markNeedUpdate();
        }
        else {
            String apNameText = context.getString(R.string.widget_ap_noap);

            ssid = "";

            RemoteViews rv = widget.getRemoteViews();
            rv.setImageViewResource(R.id.appwidget_ic_connect, R.drawable.widget_connect_dis);
            rv.setTextViewText(R.id.appwidget_apname, apNameText);

            widget.markNeedUpdate();
        }
    }

    /**
     * Redraws the icon only when the re-read state differs from the cached one or the widget
     * already awaits an update.
     */
    public static void syncGprsState(SearchWidgetViews widget) {
        boolean origState = gprsEnabled;

        // 重新读取状态
        readMobileDataEnabled(widget.getContext());

        if ((origState != gprsEnabled) || widget.isPendingUpdate()) {
            updateGprsIcon(widget);
            widget.markNeedUpdate();
        }
    }

    /**
     * Reads the ConnectivityManager's private mService field by reflection and calls
     * getMobileDataEnabled on it; any exception, such as a missing field or method, leaves
     * gprsEnabled false. The value is both stored and returned.
     */
    private static boolean readMobileDataEnabled(Context context) {
        gprsEnabled = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Using the runtime class means getDeclaredField finds mService only if that exact
            // class declares it, not a superclass.
            Class<?> c = Class.forName(mConnectivityManager.getClass().getName());
            Field mService = c.getDeclaredField("mService");
            mService.setAccessible(true);
            Object iConnMgr = mService.get(mConnectivityManager);
            Class<?> mServiceClass = Class.forName(iConnMgr.getClass().getName());
            Method getMobileDataEnabledMethod = mServiceClass.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            gprsEnabled = (Boolean) getMobileDataEnabledMethod.invoke(iConnMgr);
        }
        catch (Exception e) {
        }
        return gprsEnabled;
    }

    /**
     * When wifiToggling is set the event comes from toggleWifi, which already drew the icon, so
     * only the flag is cleared. Otherwise it reads the real state through WifiUtil, shows the
     * disconnected label when Wi-Fi is off, and redraws the switch.
     */
    public static void onWifiStateChanged(SearchWidgetViews widget) {
        if (wifiToggling) {
            wifiToggling = false;
        }
        else {
            boolean enabled = WifiUtil.isWifiEnabled();
            if (!enabled) {
                updateConnection(widget, false);
            }
            wifiEnabled = enabled;
            updateWifiIcon(widget);
            widget.markNeedUpdate();
        }
    }

    /**
     * Binds the Wi-Fi and mobile-data switches to TransitionIntentService actions and both
     * connection views to one PendingIntent opening WelcomeActivity.
     */
    public static void bindClicks(SearchWidgetViews widget) {
        Context context = widget.getContext();
        RemoteViews rv = widget.getRemoteViews();

        PendingIntent pi;

        Intent intent = new Intent(context, TransitionIntentService.class);

        // 开关本地Wifi
        Intent intentWifi = new Intent(intent);
        intentWifi.setAction("transition.intentservice.appwidget.WiFiSwitch");
        pi = PendingIntent.getService(context, 0, intentWifi, 0);
        rv.setOnClickPendingIntent(R.id.appwidget_switch_wifi_ic, pi);

        // 开关GPRS
        Intent intentGPRS = new Intent(intent);
        // From API 10 (GINGERBREAD_MR1) on the button sends the switch action; older versions get
        // the config action.
        if (GlobalApplication.getInstance().getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            intentGPRS.setAction("transition.intentservice.appwidget.GPRSSwitch");
        }
        else {
            intentGPRS.setAction("transition.intentservice.appwidget.GPRSConfig");
        }
        pi = PendingIntent.getService(context, 0, intentGPRS, 0);
        rv.setOnClickPendingIntent(R.id.appwidget_switch_gprs_ic, pi);

        intent = new Intent(context, WelcomeActivity.class);

        pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 显示热点
        rv.setOnClickPendingIntent(R.id.appwidget_apname, pi);

        // 连接状态
        rv.setOnClickPendingIntent(R.id.appwidget_ic_connect, pi);
    }

    /**
     * initState runs first so the first tap inverts the device's real state rather than the false
     * default. The icon changes at once, and wifiToggling makes onWifiStateChanged skip the next
     * state event.
     */
    public static void toggleWifi(SearchWidgetViews widget) {
        Context context = widget.getContext();
        initState(context);
        wifiEnabled = !wifiEnabled;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(wifiEnabled);
        wifiToggling = true;
        updateWifiIcon(widget);
        widget.markNeedUpdate();
    }

    /**
     * Flips the cached state and asks WifiUtil to apply it; if that throws, the flip is undone and
     * the icon left as it was.
     */
    public static void toggleGprs(SearchWidgetViews widget) {
        Context context = widget.getContext();
        initState(context);
        gprsEnabled = !gprsEnabled;
        try {
            WifiUtil.setMobileDataEnabled(gprsEnabled);
            updateGprsIcon(widget);
            widget.markNeedUpdate();
        }
        catch (Exception e) {
            gprsEnabled = !gprsEnabled;
        }
    }

    /**
     * Shows the on or off Wi-Fi drawable from the cached wifiEnabled, not from the device.
     */
    private static void updateWifiIcon(SearchWidgetViews widget) {
        if (wifiEnabled) {
            widget.getRemoteViews().setImageViewResource(R.id.appwidget_switch_wifi_ic, R.drawable.widget_wifi_on);
        }
        else {
            widget.getRemoteViews().setImageViewResource(R.id.appwidget_switch_wifi_ic, R.drawable.widget_wifi_off);
        }
    }

    private static void updateGprsIcon(SearchWidgetViews widget) {
        if (gprsEnabled) {
            widget.getRemoteViews().setImageViewResource(R.id.appwidget_switch_gprs_ic, R.drawable.widget_gprs_on);
        }
        else {
            widget.getRemoteViews().setImageViewResource(R.id.appwidget_switch_gprs_ic, R.drawable.widget_gprs_off);
        }
    }
}
