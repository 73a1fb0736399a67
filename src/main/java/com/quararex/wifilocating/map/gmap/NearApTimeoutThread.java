package com.quararex.wifilocating.map.gmap;

/**
 * Fires a locate timeout after 20 s. It fires only if no newer locate has started, the state is
 * still locating, and the activity is not paused.
 */
final class NearApTimeoutThread extends Thread
{

    final MapNearAPActivity nearApActivity;

    NearApTimeoutThread(MapNearAPActivity nearApActivity)
    {
        super();
        this.nearApActivity = nearApActivity;
    }

    public final void run()
    {
        try
        {
            // A snapshot of queryCounter. A change during the sleep means a newer locate owns the
            // state.
            int i = MapNearAPActivity.queryCounter;
            Thread.sleep(20000L);
            if(!nearApActivity.paused && i == MapNearAPActivity.queryCounter && nearApActivity.stateTracker.matchesKeyword("locating"))
                nearApActivity.workHandler.post(new NearApTimeoutRunnable(this));
        }
        catch(InterruptedException interruptedexception) { }
    }
}
