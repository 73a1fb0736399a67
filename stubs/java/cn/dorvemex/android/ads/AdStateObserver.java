/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): hears how a page load ended.
 */
package cn.dorvemex.android.ads;

interface AdStateObserver {
    void onLoaded();

    void onError();

    void onFinished();
}
