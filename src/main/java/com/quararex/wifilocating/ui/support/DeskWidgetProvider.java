/*
 * Handles home-screen widget broadcasts and keeps a shared-preferences flag saying whether any
 * widget instance exists. onReceive matches the action string: Wi-Fi and mobile-data taps and
 * state changes update DeskWidgetHelper's flags and end by redrawing the switches, while the other
 * actions run their own work and fall through to the base AppWidgetProvider dispatch. onUpdate
 * refreshes and redraws everything. The first time it runs while the static timer is null, it also
 * starts a two-hourly DataUpdateTask and a mobile_data settings observer, and onDisabled releases
 * both.
 */
package com.quararex.wifilocating.ui.support;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;

import com.quararex.wifilocating.netutil.WifiUtil;
import com.quararex.wifilocating.ui.activity.support.DeskWidgetHelper;

import java.util.Timer;

/**
 *
 * 该类用于接收系统桌面组件相关事件，如组件的创建、更新、删除等，以便于对括Widget更新进行数据或功能上的处理。
 *
 */
public class DeskWidgetProvider extends AppWidgetProvider {

    /**
     * Handler() binds to the looper of the thread that constructs the provider; it is passed to
     * fetchHotWords and to the mobile_data observer.
     */
    private Handler handler = new Handler();

    /**
     * One timer and one mobile_data observer per process, however often onUpdate runs; onDisabled
     * (the last widget removed) releases both.
     */
    private static Timer timer;
    private static ContentObserver mobileDataObserver;

    /**
     * Writes synchronously with commit; any exception is swallowed, so a failed write silently
     * leaves the previous value in place.
     */
    private static void setWidgetInUse(Context context, boolean bUsing) {
        try {
            SharedPreferences share = context.getSharedPreferences("appWidgetSharedPreferences", Context.MODE_PRIVATE);
            if (share != null) {
                SharedPreferences.Editor edit = share.edit();
                edit.putBoolean("WidgetIsInUse", bUsing);
                edit.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns false when the flag was never written or when reading it throws.
     */
    public static boolean isWidgetInUse(Context context) {
        boolean bInUse = false;

        try {
            SharedPreferences share = context.getSharedPreferences("appWidgetSharedPreferences", Context.MODE_PRIVATE);
            if (share != null) {
                bInUse = share.getBoolean("WidgetIsInUse", false);
            }
        } catch (Exception e) {
        }

        return bInUse;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context)
    {
        setWidgetInUse(context, false);
        // The timer and the observer are created together in onUpdate, so a non-null timer is the
        // sign that the observer is registered and may be unregistered.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
            context.getContentResolver().unregisterContentObserver(mobileDataObserver);
        }
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context)
    {
        setWidgetInUse(context, true);
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        String action = intent.getAction();

        boolean ret = false;
        if (action != null)
        {
            // Flips the cached flag rather than reading the radio's state, then pushes the new
            // value to WifiManager; the switch drawn afterwards shows the cached flag.
            if (action.equalsIgnoreCase("com.quararex.wifilocating.action.WidgetWiFiSwitch"))
            {
                // 传统WiFi开关被按下。
                DeskWidgetHelper.wifiEnabled = !DeskWidgetHelper.wifiEnabled;
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wm.setWifiEnabled(DeskWidgetHelper.wifiEnabled);
                // 检查流量开关的情况。
                DeskWidgetHelper.isMobileDataEnabled(context);
                DeskWidgetHelper.refreshApName(context);
                ret = true;
            }
            else if (action.equalsIgnoreCase("com.quararex.wifilocating.action.WidgetGPRSSwitch"))
            {
                // The flag is flipped before the call so that the redraw at the end shows the
                // requested state.
                DeskWidgetHelper.mobileDataEnabled = !DeskWidgetHelper.mobileDataEnabled;
                // On failure the flag is toggled back and the method returns at once: the
                // switches are not redrawn and super.onReceive is not called.
                try {
                    WifiUtil.setMobileDataEnabled(DeskWidgetHelper.mobileDataEnabled);
                    ret = true;
                } catch (Exception e) {
                    DeskWidgetHelper.mobileDataEnabled = !DeskWidgetHelper.mobileDataEnabled;
                    return;
                }
            }
            else if (action.equalsIgnoreCase("com.quararex.wifilocating.action.WidgetSwitchUpdate"))
            {
                DeskWidgetHelper.refreshSwitchStates(context);
                DeskWidgetHelper.refreshApName(context);

                ret = true;
            }
            else if (action.equalsIgnoreCase("com.quararex.wifilocating.action.WidgetApConnected"))
            {
                DeskWidgetHelper.refreshSwitchStates(context);
                DeskWidgetHelper.refreshApName(context);

                ret = true;
            }
            else if (action.equalsIgnoreCase("com.quararex.wifilocating.action.WidgetInternetEnabled"))
            {
                // A missing extra counts as false and nothing is fetched; ret stays false, so the
                // intent still reaches super.onReceive.
                boolean enabled = intent.getBooleanExtra("InternetEnabled", false);
                if (enabled)
                {
                    DeskWidgetHelper.fetchHotWords(context, handler);
                }
            }
            else if (action.equalsIgnoreCase("com.quararex.wifilocating.action.WidgetHotKeys"))
            {
                // Returns at once, bypassing both the switch redraw and super.onReceive.
                DeskWidgetHelper.updateAll(context);
                return;
            }
            else if (action.equalsIgnoreCase("com.quararex.wifilocating.action.WidgetKeySearch"))
            {
                String key = "" + intent.getStringExtra("key");
            }
            else if (action.equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION))
            {
                DeskWidgetHelper.refreshSwitchStates(context);
                DeskWidgetHelper.refreshApName(context);

                ret = true;
            }
            else if (action.equalsIgnoreCase("com.quararex.wifilocating.action.WidgetUpdateData"))
            {
                DeskWidgetHelper.fetchHotWords(context, handler);
            }
            else if (action.equalsIgnoreCase("com.quararex.wifilocating.action.WidgetNextPageWords"))
            {
                DeskWidgetHelper.updateHotKeys(context);
            }
        }

        // ret is true only for the switch and state actions; every other action, including the
        // standard widget broadcasts, goes to AppWidgetProvider, which routes them to onUpdate,
        // onEnabled, onDisabled or onDeleted.
        if (ret)
        {
            DeskWidgetHelper.updateSwitches(context);
        }
        else
        {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Switch states and the access-point name are refreshed before anything is drawn, so the
        // redraw uses current values.
        DeskWidgetHelper.refreshSwitchStates(context);
        DeskWidgetHelper.refreshApName(context);
        DeskWidgetHelper.updateSwitches(context);
        DeskWidgetHelper.updateHotKeys(context);

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Later updates only redraw; the static timer makes this setup run once until onDisabled
        // clears it.
        if (timer != null)
        {
            return;
        }
        timer = new Timer();
        // The first run is after 1 ms, then every 2*60*60*1000 = 7,200,000 ms (two hours); the
        // task gets the application context rather than the receiver's context.
        timer.scheduleAtFixedRate(new DataUpdateTask(this, context.getApplicationContext()), (long) 1, (long) 2 * 60 * 60 * 1000);

        // 注册流量更新处理网络状态的更新。
        mobileDataObserver = new DeskWidgetObserver(this, handler, new SwitchUpdateBroadcast(this, context));
        ContentResolver cr = context.getContentResolver();

        // With notifyForDescendants set to false, only changes to this exact settings URI reach
        // the observer.
        cr.registerContentObserver(Settings.Secure.getUriFor("mobile_data"), false, mobileDataObserver);

    }

}
