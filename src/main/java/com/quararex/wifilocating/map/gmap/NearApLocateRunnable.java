/*
 * Starts one locate attempt for MapNearAPActivity. It shows the locating message and sets the
 * state to locating. It counts the retry, starts the timeout, clears any query in progress and
 * then asks GLocationManager for updates.
 */
package com.quararex.wifilocating.map.gmap;

import com.pridato.wifinder17luyouqi.R;

final class NearApLocateRunnable
    implements Runnable
{

    final MapNearAPActivity nearApActivity;

    NearApLocateRunnable(MapNearAPActivity nearApActivity)
    {
        this.nearApActivity = nearApActivity;
    }

    public final void run()
    {
        // Nothing happens while paused or while a locate is already running.
        if(!nearApActivity.paused && !nearApActivity.stateTracker.matchesKeyword("locating"))
        {
            if(!nearApActivity.stateTracker.matchesKeyword("zero"))
                nearApActivity.releaseLocation();
            MapNearAPActivity.displayMessage(nearApActivity, nearApActivity.getString(R.string.act_mapnearap_msg_locating));
            nearApActivity.stateTracker.setKeyword("locating");
            // NearApTimeoutRunnable reads retryCount, and a count above 1 turns a timeout into a
            // failure.
            nearApActivity.retryCount++;
            MapNearAPActivity.startLocateTimeout(nearApActivity);
            MapNearAPActivity.clearQuerying(nearApActivity);
            nearApActivity.mapManager.gLocationManager.startLocationUpdates();
        }
    }
}
