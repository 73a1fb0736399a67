/*
 * Shows the nearby query result unless the activity is paused, and drops any exception thrown
 * while doing so.
 */
package com.quararex.wifilocating.map.gmap;

final class NearApRefreshRunnable
    implements Runnable
{

    final MapNearAPActivity nearApActivity;

    NearApRefreshRunnable(MapNearAPActivity nearApActivity)
    {
        this.nearApActivity = nearApActivity;
    }

    public final void run()
    {
        try
        {
            if(!nearApActivity.paused)
                MapNearAPActivity.showQueryResult(nearApActivity);
        }
        catch (Exception e)
        {
        }
    }
}
