package com.quararex.wifilocating.map.gmap;

import org.json.JSONObject;

/**
 * Passes a tapped item's JSON to showApInfo. The index is not used.
 */
final class NearApTapListener
    implements MarkerTapCallback
{

    final MapNearAPActivity nearApActivity;

    NearApTapListener(MapNearAPActivity nearApActivity)
    {
        this.nearApActivity = nearApActivity;
    }

    public final void onMarkerTap(JSONObject jsonobject, int i)
    {
        MapNearAPActivity.showApInfo(nearApActivity, jsonobject);
    }
}
