package com.quararex.wifilocating.map.gmap;

/**
 * Runs the nearby query off the calling thread. This is skipped if the activity is paused when
 * the thread runs.
 */
final class NearApQueryThread extends Thread
{

    final MapNearAPActivity nearApActivity;

    NearApQueryThread(MapNearAPActivity nearApActivity)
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
