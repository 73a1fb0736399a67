/*
 * Builds and pushes the home-screen widget's views: Wi-Fi and mobile-data switches, the connected
 * access point's name, and a page of up to six hot search words, each of which opens a search
 * link. The drawn state lives in static fields, which the refresh methods fill from the system
 * before an update method renders them. Hot words are fetched into the stored keyword set
 * appWidgeKeys, and after a fetch HotWordsCallback resets the page index and broadcasts a widget
 * action. hotKeyIndex moves through the word list one page per render, and shownKeyIndex lets
 * updateSwitches redraw the same page.
 */
package com.quararex.wifilocating.ui.activity.support;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.ui.activity.WelcomeActivity;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.netutil.StringUtils;
import com.quararex.wifilocating.netutil.WifiUtil;
import com.quararex.wifilocating.ui.activity.PendingActivity;
import com.quararex.wifilocating.ui.support.DeskWidgetProvider;
import com.quararex.wifilocating.ui.support.KeywordsHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;

public final class DeskWidgetHelper {

    /**
     * Drawn by initStatesView; refreshSwitchStates sets it from WifiUtil.
     */
    public static boolean wifiEnabled = false;

    /**
     * Set by isMobileDataEnabled; it stays false when the reflective read fails.
     */
    public static boolean mobileDataEnabled = false;

    /**
     * SSID set by refreshApName. It is empty when Wi-Fi is off or no connection info is reported,
     * and empty shows the no-access-point text.
     */
    public static String apName = "";

    /**
     * Position in the word list of the first word of the next page to draw; applyHotKeys advances
     * it by the number of words shown and wraps around.
     */
    public static int hotKeyIndex = 0;

    /**
     * Start position of the page drawn most recently, which updateSwitches restores so the page is
     * redrawn rather than advanced.
     */
    private static int shownKeyIndex = 0;

    public static String hotWordUrl = "";

    /**
     * The six word slots; applyHotKeys shows at most this many words per page.
     */
    private final static int[] hotKeyViewIds = { R.id.deskwidget_hotkeys_1, R.id.deskwidget_hotkeys_2, R.id.deskwidget_hotkeys_3, R.id.deskwidget_hotkeys_4, R.id.deskwidget_hotkeys_5, R.id.deskwidget_hotkeys_6 };

    /**
     * Four separators: applyHotKeys shows one before slots 1, 2, 4 and 5, and none before slots 0
     * and 3.
     */
    private final static int[] separatorViewIds = { R.id.deskwidget_separator_1, R.id.deskwidget_separator_2, R.id.deskwidget_separator_3, R.id.deskwidget_separator_4 };

    public static void fetchHotWords(final Context context, final Handler handler) {
	// Asks for 40 words; the widget flag is appended only when some widget instance is in use.
	StringBuilder sb = new StringBuilder("http://hotword.example/Rest/MobileBrowserFacade/HotWordGet?format=json");
	sb.append("&counts=40&src=wk001");
	boolean isAnyWidgetUsing = DeskWidgetProvider.isWidgetInUse(context);
	if (isAnyWidgetUsing) {
	    sb.append("&widget=y");
	}
	String url = sb.toString();
	KeywordsHelper.fetchKeywordsIfOnline(context, url, "appWidgeKeys", new HotWordsCallback(handler, context));
    }

    private static void initStatesView(final Context context, final RemoteViews remoteViews) {
	if (wifiEnabled) {
	    remoteViews.setImageViewResource(R.id.deskwidget_switch_wifi_ic, R.drawable.widget_wifi_on);
	} else {
	    remoteViews.setImageViewResource(R.id.deskwidget_switch_wifi_ic, R.drawable.widget_wifi_off);
	}
	if (mobileDataEnabled) {
	    remoteViews.setImageViewResource(R.id.deskwidget_switch_gprs_ic, R.drawable.widget_gprs_on);
	} else {
	    remoteViews.setImageViewResource(R.id.deskwidget_switch_gprs_ic, R.drawable.widget_gprs_off);
	}

	Intent wifiSwitch = new Intent();
	wifiSwitch.setAction("com.quararex.wifilocating.action.WidgetWiFiSwitch");
	// Every PendingIntent here uses request code 0. They differ by action, target component or
	// data, so FLAG_UPDATE_CURRENT does not merge them.
	PendingIntent associateWiFiWidget = PendingIntent.getBroadcast(context, 0, wifiSwitch, PendingIntent.FLAG_UPDATE_CURRENT);
	remoteViews.setOnClickPendingIntent(R.id.deskwidget_switch_wifi_ic, associateWiFiWidget);

	GlobalApplication.getInstance();
	int sdkVersion = GlobalApplication.getSdkVersion();
	// Above API 8 the mobile-data button sends a broadcast; on API 8 and below it opens
	// PendingActivity with the setmobile extras instead.
	if (sdkVersion > Build.VERSION_CODES.FROYO) {
	    Intent gprsSwitch = new Intent();
	    gprsSwitch.setAction("com.quararex.wifilocating.action.WidgetGPRSSwitch");
	    PendingIntent associateMobileDataWidget = PendingIntent.getBroadcast(context, 0, gprsSwitch, PendingIntent.FLAG_UPDATE_CURRENT);
	    remoteViews.setOnClickPendingIntent(R.id.deskwidget_switch_gprs_ic, associateMobileDataWidget);
	} else {
	    Intent gprsSetting = new Intent(context, PendingActivity.class);
	    gprsSetting.putExtra("operation", "setmobile");
	    gprsSetting.putExtra("argument0", "setmobile");
	    PendingIntent toPendingActivity = PendingIntent.getActivity(context, 0, gprsSetting, PendingIntent.FLAG_UPDATE_CURRENT);
	    remoteViews.setOnClickPendingIntent(R.id.deskwidget_switch_gprs_ic, toPendingActivity);
	}

	String apNameText = "initStatesView; ApName: " + apName;

	String showApName = "";
	// An empty name shows the no-access-point string and the disconnected icon.
	if (StringUtils.isEmpty(apName)) {
	    showApName = context.getString(R.string.widget_ap_noap);
	    remoteViews.setImageViewResource(R.id.deskwidget_ic_connect, R.drawable.widget_connect_dis);
	} else {
	    showApName = apName;
	    remoteViews.setImageViewResource(R.id.deskwidget_ic_connect, R.drawable.widget_connect_en);
	}
	remoteViews.setTextViewText(R.id.deskwidget_apname, showApName);

	Intent apDetailIntent = new Intent(context, WelcomeActivity.class);
	PendingIntent toDetailPending = PendingIntent.getActivity(context, 0, apDetailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	remoteViews.setOnClickPendingIntent(R.id.deskwidget_apname, toDetailPending);// APName
	remoteViews.setOnClickPendingIntent(R.id.deskwidget_ic_connect, toDetailPending);// APIcon

	Intent nextPage = new Intent("com.quararex.wifilocating.action.WidgetNextPageWords");
	PendingIntent toNextPage = PendingIntent.getBroadcast(context, 0, nextPage, PendingIntent.FLAG_UPDATE_CURRENT);
	// The refresh button broadcasts the next-page action instead of redrawing directly.
	remoteViews.setOnClickPendingIntent(R.id.deskwidget_btn_refresh, toNextPage);
    }

    public static boolean isMobileDataEnabled(final Context context) {
	// Reset first so that any reflection failure leaves the result false. The value is read
	// through ConnectivityManager's mService field and that object's getMobileDataEnabled method,
	// both found by reflection.
	mobileDataEnabled = false;
	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	try {
	    Field connectivityManagerField = Class.forName(connectivityManager.getClass().getName()).getDeclaredField("mService");
	    connectivityManagerField.setAccessible(true);
	    Object service = connectivityManagerField.get(connectivityManager);
	    Method getMobileDataEnabledMethod = Class.forName(service.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
	    getMobileDataEnabledMethod.setAccessible(true);
	    mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(service);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return mobileDataEnabled;
    }

    public static void refreshSwitchStates(final Context context) {
	// Only the static fields change; an update method must run afterwards for the widget to show
	// them.
	wifiEnabled = WifiUtil.isWifiEnabled();
	isMobileDataEnabled(context);
    }

    private static void applyHotKeys(final Context context, final RemoteViews remoteViews) {
	// When nothing is stored, or the word list or URL is empty, the word box is hidden and the
	// message box is shown.
	HashMap<String, String> keywordsPrefs = KeywordsHelper.loadKeywordPrefs(context, "appWidgeKeys");
	if (keywordsPrefs.isEmpty()) {
	    remoteViews.setViewVisibility(R.id.deskwidget_box_keywords, View.GONE);
	    remoteViews.setViewVisibility(R.id.deskwidget_box_msg, View.VISIBLE);
	} else {
	    String keyQuery = keywordsPrefs.get("key");
	    String urlPattern = keywordsPrefs.get("url");

	    if (StringUtils.isEmpty(keyQuery) || StringUtils.isEmpty(urlPattern)) {
		remoteViews.setViewVisibility(R.id.deskwidget_box_keywords, View.GONE);
		remoteViews.setViewVisibility(R.id.deskwidget_box_msg, View.VISIBLE);
	    } else {
		remoteViews.setViewVisibility(R.id.deskwidget_box_msg, View.GONE);
		remoteViews.setViewVisibility(R.id.deskwidget_box_keywords, View.VISIBLE);

		DeskWidgetHelper.hotWordUrl = urlPattern;
		String[] keywords = null;
		if (!StringUtils.isEmpty(keyQuery)) {
		    keywords = keyQuery.split(",");
		}
		int hotKeyCounts = hotKeyViewIds.length;
		// Shows the smaller of the word count and 6. Example: with 10 words and hotKeyIndex 8, the
		// page shows words 8, 9, 0, 1, 2, 3, and hotKeyIndex then becomes (8 + 6) % 10 = 4.
		int counts = (keywords.length < hotKeyCounts ? keywords.length : hotKeyCounts);

		// 初始化热词视图
		for (int j = 0; j < separatorViewIds.length; j++) {
		    int separatorId = separatorViewIds[j];
		    remoteViews.setViewVisibility(separatorId, View.GONE);
		}
		for (int i = 0; i < hotKeyCounts; i++) {
		    int keyViewId = hotKeyViewIds[i];
		    remoteViews.setViewVisibility(keyViewId, View.GONE);
		}

		// Each word is URL-encoded as UTF-8 and appended after the stored URL plus an equals sign
		// to form the link it opens.
		String urlPrefix = hotWordUrl + "=";
		shownKeyIndex = hotKeyIndex;
		for (int i = 0; i < counts; i++) {
		    // 设置锚点
		    if (i > 0 && i < 3) {
			int separatorId = separatorViewIds[i - 1];
			remoteViews.setViewVisibility(separatorId, View.VISIBLE);
		    } else if (i > 3 && i < 6) {
			int separatorId = separatorViewIds[i - 2];
			remoteViews.setViewVisibility(separatorId, View.VISIBLE);
		    }

		    try {
			String word = keywords[(hotKeyIndex + i) % keywords.length];
			remoteViews.setTextViewText(hotKeyViewIds[i], word);
			remoteViews.setViewVisibility(hotKeyViewIds[i], View.VISIBLE);

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPrefix + URLEncoder.encode(word, "UTF-8")));
			String action = urlPrefix + URLEncoder.encode(word, "UTF-8");
			// Each word's intent carries different data, so each slot gets its own PendingIntent
			// even with request code 0.
			PendingIntent hotWordIntent = PendingIntent.getActivity(context, 0, intent, 0);
			remoteViews.setOnClickPendingIntent(hotKeyViewIds[i], hotWordIntent);

		    } catch (UnsupportedEncodingException e) {
			continue;
		    }
		}
		hotKeyIndex = (hotKeyIndex + counts) % (keywords.length);
	    }
	}
    }

    public static void refreshApName(final Context context) {
	// Cleared first, so it stays empty when there is no Wi-Fi manager, Wi-Fi is off, or there is
	// no connection info.
	apName = "";
	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	if (wifiManager != null) {
	    if (wifiManager.isWifiEnabled()) {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
		    apName = wifiInfo.getSSID();
		    String apNameText = "wifiManager.getConnectionInf, ApName:" + apName;
		}
	    }
	}
    }

    public static void updateSwitches(final Context context) {
	ComponentName thisWidget = new ComponentName(context, DeskWidgetProvider.class);
	RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_view);
	AppWidgetManager manager = AppWidgetManager.getInstance(context);

	initStatesView(context, remoteViews);
	// Rewinds to the last shown page so that a switch update redraws the same words instead of
	// advancing.
	hotKeyIndex = shownKeyIndex;
	applyHotKeys(context, remoteViews);

	manager.updateAppWidget(thisWidget, remoteViews);
    }

    public static void updateHotKeys(final Context context) {
	ComponentName thisWidget = new ComponentName(context, DeskWidgetProvider.class);
	RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_view);
	AppWidgetManager manager = AppWidgetManager.getInstance(context);

	// Only the word area is filled in here, and drawing it advances hotKeyIndex to the next page.
	applyHotKeys(context, remoteViews);

	manager.updateAppWidget(thisWidget, remoteViews);
    }

    public static void updateAll(final Context context) {
	ComponentName thisWidget = new ComponentName(context, DeskWidgetProvider.class);
	RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_view);
	AppWidgetManager manager = AppWidgetManager.getInstance(context);

	// Redraws both the switches and the words, and advances to the next page of words.
	initStatesView(context, remoteViews);
	applyHotKeys(context, remoteViews);

	manager.updateAppWidget(thisWidget, remoteViews);
    }
}
