/*
 * Drives the FakeRedirectWebView's page loads. Every link stays in the same view, a page with a
 * certificate error is cancelled, and each finished page either completes the login or has the
 * view's script run on it.
 */
package com.quararex.wifilocating.ui.activity.support;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quararex.wifilocating.netutil.StringUtils;

final class FakeRedirectViewClient extends WebViewClient {

    final FakeRedirectWebView webView;

    private FakeRedirectViewClient(final FakeRedirectWebView webView) {
	this.webView = webView;
    }

    FakeRedirectViewClient(final FakeRedirectWebView webView, byte b) {
	this(webView);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
	Log.d("FakeRedirectWebView", "onPageFinished: " + url);
	// A finished check page counts as a successful login only while the view's loading flag is
	// set. In that case postLogin runs, message 0 is sent and any pending message 2 is removed
	// from the target handler.
	if (url.startsWith("http://portal.example/app2/check.html")) {
	    if (webView.loading) {
		webView.postLogin();
		Log.d("FakeRedirectWebView", "login successfully.");
		if (webView.targetHandler != null) {
		    webView.targetHandler.sendEmptyMessage(0);
		    webView.targetHandler.removeMessages(2);
		}
	    }
	} else if (!url.equals("about:blank")) {
	    // Any other page except about:blank has jsString loaded into the view when that string is
	    // non-empty.
	    if (StringUtils.isNotEmpty(webView.jsString)) {
		Log.d("FakeRedirectWebView", "Execute parse javascript.");
		webView.loadUrl(webView.jsString);
	    } else {
		Log.e("FakeRedirectWebView", "Parse javascript is not available");
	    }
	}
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	// Cancelling stops the load of a page whose certificate check failed.
	handler.cancel();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
	// Loads every link in this same view; returning true stops the WebView from handling the
	// navigation itself.
	view.loadUrl(url);
	return true;
    }
}
