/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): a page hands the links it is asked to open to this.
 */
package cn.dorvemex.android.ads;

interface UrlInterceptor {
    void onUrlIntercepted(PageView view, String url);
}
