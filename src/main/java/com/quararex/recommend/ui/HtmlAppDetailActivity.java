package com.quararex.recommend.ui;

import android.os.Bundle;

import com.quararex.recommend.action.RecommendParams;
import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.util.common.StringUtils;

/**
 * One app's detail page (extras appid, appname, from): the app's own page URL when the list gave
 * one, else the default page asking for that id.
 */
public class HtmlAppDetailActivity extends HtmlBaseActivity {
    public static final String DETAIL_PAGE = "http://recommend.example/html5/appdetail.html";
    private static HtmlAppDetailActivity instance;

    public static HtmlAppDetailActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        String appId = getIntent().getStringExtra("appid");
        String name = getIntent().getStringExtra("appname");
        if (name != null)
            setTitle(name);
        AppInfo info = AppManager.findAppInfo(appId);
        if (info != null && !StringUtils.isEmpty(info.url)) {
            webView.loadUrl(RecommendParams.buildDetailUrl(info) + "&from=" + getIntent().getStringExtra("from"));
        } else {
            webView.loadUrl(DETAIL_PAGE + "?appreco=" + appId + "&from=" + getIntent().getStringExtra("from"));
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
