package com.quararex.wifilocating.map.gmap;

/**
 * Starts locating off the calling thread. This is skipped if the activity is paused when the
 * thread runs.
 */
final class NearApLocateThread extends Thread
{

    final MapNearAPActivity nearApActivity;

    NearApLocateThread(MapNearAPActivity nearApActivity)
    {
        super();
        this.nearApActivity = nearApActivity;
    }

    public final void run()
    {
        if(!nearApActivity.paused)
            MapNearAPActivity.runNearbyQuery(nearApActivity);
    }
}
