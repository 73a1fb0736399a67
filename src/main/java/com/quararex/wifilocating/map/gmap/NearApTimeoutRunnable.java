/*
 * Runs a locate timeout that NearApTimeoutThread posted to workHandler. It stops the location
 * updates, sets the state to locErr and then either retries or reports failure.
 */
package com.quararex.wifilocating.map.gmap;

import android.widget.Toast;

import com.pridato.wifinder17luyouqi.R;

final class NearApTimeoutRunnable
    implements Runnable
{

    final NearApTimeoutThread timeoutThread;

    NearApTimeoutRunnable(NearApTimeoutThread timeoutThread)
    {
        this.timeoutThread = timeoutThread;
    }

    public final void run()
    {
        // The paused check is repeated because the activity can pause between the post and this
        // run.
        if(!timeoutThread.nearApActivity.paused)
        {
            timeoutThread.nearApActivity.releaseLocation();
            timeoutThread.nearApActivity.stateTracker.setKeyword("locErr");
            // The first timeout (retryCount 1) schedules another locate. From the second timeout
            // on, a long toast and a failure message appear instead.
            if(timeoutThread.nearApActivity.retryCount > 1)
            {
                Toast.makeText(timeoutThread.nearApActivity, timeoutThread.nearApActivity.getString(R.string.act_mapnearap_toast_locating_failed), Toast.LENGTH_LONG).show();
                timeoutThread.nearApActivity.showTotal(timeoutThread.nearApActivity.getString(R.string.act_mapnearap_locating_failed));
            } else
            {
                timeoutThread.nearApActivity.scheduleLocate();
            }
        }
    }
}
