package com.quararex.wifilocating.map.gmap;

import android.view.View;

/**
 * Forwards any click to shareAddress. The clicked view is ignored.
 */
final class DetailShareClickListener
    implements android.view.View.OnClickListener
{

    final MapAPDetailActivity detailActivity;

    DetailShareClickListener(MapAPDetailActivity detailActivity)
    {
        this.detailActivity = detailActivity;
    }

    public final void onClick(View view)
    {
        MapAPDetailActivity.shareAddress(detailActivity);
    }
}
