/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): one ad page ("banner" or "expandable") of an ad view.
 */
package cn.dorvemex.android.ads;

import android.content.Context;

final class AdPage extends PageView {
    final String name;
    final BaseAdView adView;

    AdPage(Context context, String name, int flags, BaseAdView adView) {
        super(context);
        this.name = name;
        this.adView = adView;
    }
}
