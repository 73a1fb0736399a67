package com.quararex.wifilocating.map.gmap;

import android.view.View;

/**
 * Forwards any click to openAddressEditor. The clicked view is ignored.
 */
final class DetailEditClickListener
    implements android.view.View.OnClickListener
{

    final MapAPDetailActivity detailActivity;

    DetailEditClickListener(MapAPDetailActivity detailActivity)
    {
        this.detailActivity = detailActivity;
    }

    public final void onClick(View view)
    {
        MapAPDetailActivity.openAddressEditor(detailActivity);
    }
}
