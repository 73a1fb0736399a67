package com.quararex.recommend.ui;

import android.os.Bundle;
import android.view.View;

/**
 * The recommendation list page; the list stays hidden until the page calls onListReady.
 */
public class HtmlAppListActivity extends HtmlBaseActivity {
    public static final String LIST_PAGE = "http://recommend.example/html5/applist.html";
    private static HtmlAppListActivity instance;

    public static HtmlAppListActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(LIST_PAGE);
    }

    @Override
    protected void onDestroy() {
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    public void showListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.VISIBLE);
            }
        });
    }
}
