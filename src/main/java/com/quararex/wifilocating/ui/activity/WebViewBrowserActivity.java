package com.quararex.wifilocating.ui.activity;

/** The app wall's in-app browser: the page screen under the name the app wall uses. */
public class WebViewBrowserActivity extends WebviewActivity {
}
