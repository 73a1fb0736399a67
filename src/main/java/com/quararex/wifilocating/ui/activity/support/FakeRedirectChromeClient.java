/*
 * Answers the JavaScript alert, confirm and prompt dialogs of the FakeRedirectWebView without
 * showing anything: alerts and confirms are accepted, and prompts are answered with their default
 * value. Returning true tells the WebView the dialog was handled, so it shows no dialog of its
 * own.
 */
package com.quararex.wifilocating.ui.activity.support;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class FakeRedirectChromeClient extends WebChromeClient {

    final FakeRedirectWebView webView;

    private FakeRedirectChromeClient(final FakeRedirectWebView webView) {
	this.webView = webView;
    }

    /**
     * Delegates to the private constructor; the byte argument is not used.
     */
    FakeRedirectChromeClient(final FakeRedirectWebView webView, byte b) {
	this(webView);
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
	String alertText = "jsAlert:" + url + "==" + message;
	result.confirm();
	return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
	String alertText = "jsAlert:" + url + "==" + message;
	result.confirm();
	return true;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultVal, final JsPromptResult result) {
	String alertText = "jsAlert:" + url + "==" + message;
	result.confirm(defaultVal);
	return true;
    }
}
