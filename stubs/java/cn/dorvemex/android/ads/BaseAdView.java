/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): the container view of an ad's banner page and expandable page.
 */
package cn.dorvemex.android.ads;

import android.content.Context;
import android.widget.RelativeLayout;

abstract class BaseAdView extends RelativeLayout {
    protected Context context;
    protected PageView bannerPage;
    protected PageView expandablePage;
    protected ExpandBuilder expandWindow;
    protected ExpandCallback expandListener;

    BaseAdView(Context context) {
        super(context);
        this.context = context;
    }

    protected abstract PageView getBannerPage();

    protected abstract PageView getExpandablePage();

    protected abstract void notifyViewable();
}
