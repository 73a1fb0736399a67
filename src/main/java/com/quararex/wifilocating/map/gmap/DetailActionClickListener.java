package com.quararex.wifilocating.map.gmap;

import android.view.View;

/**
 * Forwards any click to handleAction. The clicked view is ignored.
 */
final class DetailActionClickListener
    implements android.view.View.OnClickListener
{

    final MapAPDetailActivity detailActivity;

    DetailActionClickListener(MapAPDetailActivity detailActivity)
    {
        this.detailActivity = detailActivity;
    }

    public final void onClick(View view)
    {
        MapAPDetailActivity.openAddressEditor(detailActivity);
    }
}
