/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): one ad request: the ad received and the page it is loaded into.
 */
package cn.dorvemex.android.ads;

final class AdLoader {
    private final AdInfo result;
    private final AdPage view;

    AdLoader(AdInfo result, AdPage view) {
        this.result = result;
        this.view = view;
    }

    AdInfo getResult() {
        return result;
    }

    AdPage getView() {
        return view;
    }
}
