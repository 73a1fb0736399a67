package com.quararex.wifilocating.map.gmap;

/**
 * Starts locating off the calling thread. This is skipped if the activity is paused when the
 * thread runs.
 */
final class DetailLocateThread extends Thread
{

    final MapAPDetailActivity detailActivity;

    DetailLocateThread(MapAPDetailActivity detailActivity)
    {
        super();
        this.detailActivity = detailActivity;
    }

    public final void run()
    {
        if(!detailActivity.paused)
            MapAPDetailActivity.queryApDetail(detailActivity);
    }
}
