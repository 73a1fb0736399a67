/*
 * Replaces the WebView's alert dialog with a short toast of the message.
 */
package com.quararex.wifilocating.ui.activity;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

/** The app wall page's alerts show as toasts. */
final class AppWallChromeClient extends WebChromeClient {
    final AppWallActivity activity;

    AppWallChromeClient(AppWallActivity appwallactivity) {
        activity = appwallactivity;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        // Confirming at once lets the page's script continue, and returning true tells the WebView
        // the alert was handled here.
        result.confirm();
        return true;
    }
}
