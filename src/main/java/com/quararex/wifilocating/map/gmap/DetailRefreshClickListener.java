package com.quararex.wifilocating.map.gmap;

import android.view.View;

/**
 * Forwards any click to handleRefresh. The clicked view is ignored.
 */
final class DetailRefreshClickListener
    implements android.view.View.OnClickListener
{

    final MapAPDetailActivity detailActivity;

    DetailRefreshClickListener(MapAPDetailActivity detailActivity)
    {
        this.detailActivity = detailActivity;
    }

    public final void onClick(View view)
    {
        MapAPDetailActivity.shareAddress(detailActivity);
    }
}
