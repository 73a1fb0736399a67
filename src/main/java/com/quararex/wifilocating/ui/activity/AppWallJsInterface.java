package com.quararex.wifilocating.ui.activity;

import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app wall page's calls, as window.WiFikey: they arrive on a WebView thread and run on the
 * main thread through the activity's handler.
 */
final class AppWallJsInterface {
    final AppWallActivity activity;

    AppWallJsInterface(AppWallActivity appwallactivity) {
        activity = appwallactivity;
    }

    /** The page's package list (a JSON array, by app index) and its "ss" tag for links. */
    @JavascriptInterface
    public final void setApps(final String packages, final String ss) {
        activity.helper.post(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.ssParam = ss;
                    AppWallActivity.setAppPackages(activity, new JSONArray(packages));
                } catch (Exception e) {
                }
            }
        });
    }

    /** An app's details ({id, name, des, url, pkg}) with the offer to download it. */
    @JavascriptInterface
    public final void showApp(final String data) {
        activity.helper.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AppWallActivity.showAppDialog(activity, new JSONObject(data));
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public final void launch(final String packageName) {
        activity.helper.post(new Runnable() {
            @Override
            public void run() {
                AppWallActivity.launchApp(activity, packageName);
            }
        });
    }

    @JavascriptInterface
    public final void openBrowser(final String url) {
        activity.helper.post(new Runnable() {
            @Override
            public void run() {
                AppWallActivity.openInBrowser(activity, url);
            }
        });
    }

    @JavascriptInterface
    public final void openPage(final String url) {
        activity.helper.post(new Runnable() {
            @Override
            public void run() {
                AppWallActivity.openInWebView(activity, url);
            }
        });
    }
}
