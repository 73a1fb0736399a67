package com.quararex.wifilocating.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AppWallWebViewClient extends WebViewClient {
    final AppWallActivity activity;

    AppWallWebViewClient(AppWallActivity appwallactivity) {
        activity = appwallactivity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Reaching the end of the bundled fallback page means the real page failed. Show the
        // no-internet layout and keep loaded false.
        if (activity.loadingTracker.matchesKeyword("loadingBlank")) {
            activity.loaded = false;
            activity.loadingTracker.setKeyword("loadBlankEnd");
            activity.webView.setVisibility(View.GONE);
            activity.progressLayout.setVisibility(View.GONE);
            activity.noInternetLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            // Only a load in state "loading" counts as success. Finishes in any other state change
            // nothing.
            if (activity.loadingTracker.matchesKeyword("loading")) {
                activity.loaded = true;
                activity.loadingTracker.setKeyword("loadEnd");
                activity.noInternetLayout.setVisibility(View.GONE);
                activity.progressLayout.setVisibility(View.GONE);
                activity.webView.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode,
                                      String description, String failingUrl) {
        // Only an error during "loading" swaps in the bundled page. Once the state is
        // "loadingBlank", later errors are ignored, so the fallback cannot loop.
        if (activity.loadingTracker.matchesKeyword("loading")) {
            activity.loadingTracker.setKeyword("loadingBlank");
            activity.webView.loadUrl("file:///android_asset/html/applist.html");
        }
    }
}
