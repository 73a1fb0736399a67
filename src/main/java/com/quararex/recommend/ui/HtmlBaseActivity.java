package com.quararex.recommend.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.js.AppSDK;
import com.quararex.recommend.net.AppListCallback;

/**
 * A recommendation page in a WebView, with the AppSDK bridge and a spinner until the page says it
 * is ready. The page's status is pushed into it (RecommendManager.updateAppStatus), so finished
 * requests need nothing more here.
 */
public abstract class HtmlBaseActivity extends Activity implements AppListCallback {
    protected WebView webView;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new AppSDK(this), "AppSDK");
        root.addView(webView);
        loadingView = new ProgressBar(this);
        root.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        AppManager.getInstance().webActive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        AppManager.getInstance().webActive = HtmlAppListActivity.getInstance() != null
                || HtmlAppDetailActivity.getInstance() != null;
    }

    public WebView getWebView() {
        return webView;
    }

    public void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onTaskFinished(int errcode) {
    }
}
