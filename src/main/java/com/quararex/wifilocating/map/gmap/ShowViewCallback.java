/*
 * Shows the dialog window of MapAPDetailActivity when a marker is tapped. It never hides the
 * window, so repeated taps keep it visible.
 */
package com.quararex.wifilocating.map.gmap;

import android.view.View;

final class ShowViewCallback
    implements OverlayTapListener
{

    final MapAPDetailActivity detailActivity;

    ShowViewCallback(MapAPDetailActivity detailActivity)
    {
        this.detailActivity = detailActivity;
    }

    public final void onItemTap()
    {
        detailActivity.dialogWindow.setVisibility(View.VISIBLE);
    }
}
