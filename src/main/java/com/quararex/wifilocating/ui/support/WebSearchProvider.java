/*
 * App widget provider that keeps search keywords fresh. onUpdate redraws the widget and, once per
 * process, starts a timer that asks TransitionIntentService for keywords every two hours plus a
 * mobile_data observer, then requests keywords at once. Static fields hold the keyword state that
 * WebSearchHandler fills and other code reads. A flag in appWidgetSharedPreferences, set by
 * onEnabled and cleared by onDisabled, records whether a widget exists and decides whether
 * requests carry an sn suffix. shouldRequestKeywords allows at most one request per 7200 seconds,
 * based on the time WebSearchHandler stores.
 */
package com.quararex.wifilocating.ui.support;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.ui.activity.support.TransitionIntentService;
import com.quararex.wifilocating.ui.support.search.SearchWidgetViews;

import java.util.Timer;

public class WebSearchProvider extends AppWidgetProvider {
    /**
     * Set in onReceive before the superclass dispatches to onUpdate, so onUpdate can start the
     * service with it.
     */
    public Context           appContext;
    /**
     * Created on the thread that builds the provider, the main thread for broadcast receivers; the
     * mobile_data observer posts its task here.
     */
    private Handler          uiHandler      = new Handler();
    private Handler          keywordHandler = new WebSearchHandler(this);
    /**
     * One timer and one mobile_data observer per process, however often onUpdate runs; onDisabled
     * (the last widget removed) releases both.
     */
    private static Timer     requestTimer;
    private static MobileDataObserver mDataObserver;

    /**
     * Both are filled by WebSearchHandler from the latest response.
     */
    public static String     searchTag      = null;
    public static String     searchUrl      = null;

    /**
     * Either empty or "&sn=" plus getDhid()'s value, chosen by shouldRequestKeywords.
     */
    public static String     snSuffix       = "";
    /**
     * Refilled by WebSearchHandler; slots with empty words are left null.
     */
    public static String[]   keywordSlots   = new String[40];
    public static String[]   recentKeywords = new String[10];

    /**
     * Returns false when the flag was never written or reading fails.
     */
    public static boolean isWidgetInUse(Context context) {
        boolean result = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences("appWidgetSharedPreferences",
                    Activity.MODE_PRIVATE);
            if (preferences != null) {
                result = preferences.getBoolean("appWidgetInUse", false);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static void setWidgetInUse(Context context, boolean isInUse) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("appWidgetSharedPreferences",
                    Activity.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                // commit writes synchronously, so a later isWidgetInUse call sees the new value.
                editor.putBoolean("appWidgetInUse", isInUse);
                editor.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true once at least 7200 seconds have passed since the stored request time: with 1000
     * stored and now at 8000 the gap is 7000, so it returns false. Only on the true path does it
     * also refresh snSuffix.
     */
    public static boolean shouldRequestKeywords(Context context) {
        boolean result = false;
        // Seconds, the same unit WebSearchHandler stores.
        int now = (int) (System.currentTimeMillis() / 1000);
        int latestQuery = 0;
        try {
            SharedPreferences preferences = context.getSharedPreferences("appWidgetSharedPreferences",
                    Activity.MODE_PRIVATE);
            if (preferences != null) {
                // A missing time reads as 0, so the first call passes the gap.
                latestQuery = preferences.getInt("appWidgetRequestKeyword", 0);
                // at most one request every two hours
                if (now - latestQuery < 7200) {
                    return result;
                }
            }
        } catch (Exception e) {
        }

        if (WebSearchProvider.isWidgetInUse(context)) {
            WebSearchProvider.snSuffix = "&sn=" + GlobalApplication.getInstance().getPreferenceStore().getDhid();
        } else {
            WebSearchProvider.snSuffix = "";
        }

        result = true;
        return result;
    }

    @Override
    public void onDisabled(Context context) {
        WebSearchProvider.setWidgetInUse(context, false);
        // The timer and observer are torn down together, guarded by the timer, because onUpdate
        // creates them as a pair.
        if (requestTimer != null) {
            requestTimer.cancel();
            requestTimer = null;
            context.getContentResolver().unregisterContentObserver(mDataObserver);
        }
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        WebSearchProvider.setWidgetInUse(context, true);
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Captured before super.onReceive, which dispatches to onUpdate, onEnabled and onDisabled.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // update widgets and save context
        SearchWidgetViews widget = new SearchWidgetViews(context.getApplicationContext());
        // Redraws on every update, before the timer setup below.
        widget.refresh(false);
        widget.markNeedUpdate();
        widget.updateWidget();
        
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }

        // Static guard: later updates in the same process reuse the running timer and observer.
        // The first run is after 10000 ms, then every 7200000 ms, which is two hours, at a fixed
        // rate.
        if (requestTimer == null) {
            requestTimer = new Timer();
            requestTimer.scheduleAtFixedRate(new KeywordsRequestTask(this, context.getApplicationContext()),
                    10000L, 7200000L);
            // The observer posts a GprsChangedTask on uiHandler whenever the mobile_data secure
            // setting changes; false means only that exact URI is watched.
            mDataObserver = new MobileDataObserver(this, uiHandler, new GprsChangedTask(this, context));
            ContentResolver cResolver = context.getContentResolver();
            cResolver.registerContentObserver(Settings.Secure.getUriFor("mobile_data"), false, mDataObserver);
        }

        // Keywords are requested on every update as well as by the timer; no shouldRequestKeywords
        // check is made here.
        Intent i = new Intent(this.appContext, TransitionIntentService.class);
        i.setAction("action.appwidget.request.keywords");
        this.appContext.startService(i);
    }

}
