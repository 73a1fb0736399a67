/*
 * Stand-in for the ad SDK's public banner view (outside code, not rebuilt). It holds the
 * expandable container and a plain controller (BannerController) that loads one placeholder ad
 * into it; no ad network is asked.
 */
package cn.dorvemex.android.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class DomobAdView extends RelativeLayout {

    private final ExpandableAdView adContainer;
    private m adEventListener;

    public DomobAdView(Context context, String publisherId, String size) {
        super(context);
        adContainer = new ExpandableAdView(context);
        // size is "WIDTHxHEIGHT" in dp
        String[] wh = size.split("x");
        float density = DisplayUtils.getDensity(context);
        addView(adContainer, new LayoutParams((int) (Integer.parseInt(wh[0]) * density),
                (int) (Integer.parseInt(wh[1]) * density)));
        new BannerController(this).requestAd();
    }

    public void setAdEventListener(m listener) {
        adEventListener = listener;
    }

    m getAdEventListener() {
        return adEventListener;
    }

    /** The app sets no other ad listener. */
    Object getAdListener() {
        return null;
    }

    BaseAdView getAdContainer() {
        return adContainer;
    }
}
