package com.quararex.wifilocating.map.gmap;

final class DetailLocateRunnable
    implements Runnable
{

    final MapAPDetailActivity detailActivity;

    DetailLocateRunnable(MapAPDetailActivity detailActivity)
    {
        this.detailActivity = detailActivity;
    }

    public final void run()
    {
        // Skipped while paused or already locating, so repeated posts issue only one request.
        if(!detailActivity.paused && !detailActivity.stateTracker.matchesKeyword("locating"))
        {
            // In any state other than zero, the location updates are stopped before the new request.
            if(!detailActivity.stateTracker.matchesKeyword("zero"))
                detailActivity.releaseLocation();
            detailActivity.stateTracker.setKeyword("locating");
            detailActivity.mapManager.gLocationManager.startLocationUpdates();
        }
    }
}
