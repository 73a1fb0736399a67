package com.quararex.wifilocating.ui.activity.support;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view that walks a Wi-Fi portal's login pages: after each page it runs the parse
 * javascript (jsString), and when the portal's check page is reached while logging in, the
 * login is done and targetHandler, when set, gets message 0.
 */
public class FakeRedirectWebView extends WebView {

    boolean loading;

    Handler targetHandler;

    String jsString;

    public FakeRedirectWebView(Context context, AttributeSet attrs) {
	super(context, attrs);
	getSettings().setJavaScriptEnabled(true);
	setWebViewClient(new FakeRedirectViewClient(this, (byte) 0));
	setWebChromeClient(new FakeRedirectChromeClient(this, (byte) 0));
    }

    void postLogin() {
	loading = false;
    }
}
