/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): the base WebView of the ad pages. Links the page would open go to
 * its interceptor; the end of a load goes to its observer.
 */
package cn.dorvemex.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageView extends WebView {
    UrlInterceptor interceptor;
    AdStateObserver observer;
    private boolean failed;

    PageView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (interceptor != null) {
                    interceptor.onUrlIntercepted(PageView.this, url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                failed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                if (observer != null) {
                    observer.onError();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!failed && observer != null) {
                    observer.onLoaded();
                }
            }
        });
    }
}
