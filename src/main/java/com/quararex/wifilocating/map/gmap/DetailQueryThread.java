package com.quararex.wifilocating.map.gmap;

/**
 * Queries the server for the AP's address off the calling thread. This is skipped if the activity
 * is paused when the thread runs.
 */
final class DetailQueryThread extends Thread
{

    final MapAPDetailActivity detailActivity;

    DetailQueryThread(MapAPDetailActivity detailActivity)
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
