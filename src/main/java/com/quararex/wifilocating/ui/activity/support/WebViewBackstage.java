package com.quararex.wifilocating.ui.activity.support;

import android.content.Context;
import android.util.AttributeSet;

import com.quararex.wifilocating.netutil.LocationHolder;

import org.json.JSONObject;

/**
 * The web view that loads the page the server configures (the "wvq" answer: url, and js, the
 * parse javascript), with the login script interface "WebLogin" for the connected AP.
 */
public final class WebViewBackstage extends FakeRedirectWebView {

    public WebViewBackstage(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public void setDefaultClient() {
	AccessPoint ap = LocationHolder.getInstance().getConnectedAccessPoint();
	addJavascriptInterface(new JsInterfaceWebLogin(this, ap == null ? "" : ap.bssid), "WebLogin");
    }

    public static void applyConfig(JSONObject config, WebViewBackstage webView) {
	if (config == null || !config.has("url")) {
	    return;
	}
	webView.jsString = config.optString("js");
	webView.loading = true;
	webView.loadUrl(config.optString("url"));
    }
}
