/*
 * Stand-in for the ad SDK's controller (outside code, not rebuilt). It asks no ad network: each
 * request is answered with the one placeholder ad below (a blue box with the word AD), parsed by
 * AdResponse and loaded into the banner page. It drives the SDK pieces of the tree: the load
 * observers, expand and close, link handling, the error/retry and event tasks.
 */
package cn.dorvemex.android.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

final class BannerController {

    /** What the stand-in answers to an ad request. */
    static String adJson = "{\"ad\":{\"html\":\"<body style='margin:0;background:#1E5FC8;color:#FFFFFF;"
            + "font:bold 20px sans-serif;text-align:center;line-height:50px'>AD</body>\"}}";
    static final long RETRY_DELAY_MS = 30000;

    final DomobAdView domobAdView;
    final Context context;
    AdLoader currentAd;
    AdLoader loader;
    ExpandState expandState = ExpandState.DEFAULT;
    private final BannerHost host = new BannerHost();
    private final Handler handler = new Handler(Looper.getMainLooper());

    BannerController(DomobAdView domobAdView) {
        this.domobAdView = domobAdView;
        this.context = domobAdView.getContext();
        host.controller = this;
        container().expandListener = new ExpandStateListener(host);
    }

    private ExpandableAdView container() {
        return (ExpandableAdView) domobAdView.getAdContainer();
    }

    void requestAd() {
        AdResponse response = AdResponse.parse(adJson);
        if (response == null || response.getAd() == null) {
            handleError(AdErrorCode.INTERNAL_ERROR);
            return;
        }
        AdPage page = (AdPage) container().getBannerPage();
        if (page.getParent() == null) {
            // hidden until its ad has loaded
            page.setVisibility(View.INVISIBLE);
            container().addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        page.interceptor = new UrlInterceptListener(host);
        page.observer = new AdLoadListener(host);
        loader = new AdLoader(response.getAd(), page);
        currentAd = loader;
        page.loadDataWithBaseURL(null, loader.getResult().html, "text/html", "utf-8", null);
    }

    void retry() {
        requestAd();
    }

    /** Loads the expandable page; once loaded, AdLoadCallback shows the banner (and expands). */
    void loadExpandable(AdPage banner, ExpandParams params, boolean directLoad) {
        AdPage page = (AdPage) container().getExpandablePage();
        page.interceptor = new CloseUrlListener(this, page);
        page.observer = new AdLoadCallback(this);
        page.loadDataWithBaseURL(null, params.html, "text/html", "utf-8", null);
    }

    /** Shows the ad's banner page, once, and tells the app an ad is shown. */
    void loadContent(AdLoader ad) {
        AdPage page = ad.getView();
        if (page.getVisibility() != View.VISIBLE) {
            page.setVisibility(View.VISIBLE);
            container().notifyViewable();
            handler.post(new AdRefreshTask(this));
        }
    }

    void expand(ExpandParams params) {
        container().expand(params);
    }

    void handleError(AdErrorCode error) {
        handler.post(new AdErrorTask(this, error));
        handler.postDelayed(new RetryTask(this), RETRY_DELAY_MS);
    }

    /** Opens a link of an ad page outside the app; an APK link also shows the download toast. */
    void handleUrl(PageView view, String url, boolean fromBanner) {
        String path = Uri.parse(url).getPath();
        if (path != null && path.endsWith(".apk")) {
            handler.post(new DownloadToastTask(this));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The stand-in has no refresh timer to hold while expanded. */
    void onExpand() {
    }

    void onCollapse() {
        handler.post(new AdRestoreTask(this));
    }
}
