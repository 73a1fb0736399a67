/*
 * Stand-in for a part of the points/offer-wall SDK (outside code, not rebuilt): the offer page's helper in the WebView, and the network settings.
 */
package com.ixtenor.look;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

final class RequestSigner {
    /** The stand-in talks to no offers server, so the page gets no signing helper. */
    static void attachSigner(WebView webView) {
    }

    static void showSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
