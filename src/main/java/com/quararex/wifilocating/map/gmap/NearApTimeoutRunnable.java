package com.quararex.wifilocating.map.gmap;

import android.widget.Toast;

import com.pridato.wifinder17luyouqi.R;

final class NearApTimeoutRunnable
    implements Runnable
{

    final NearApTimeoutThread tapThread;

    NearApTimeoutRunnable(NearApTimeoutThread tapThread)
    {
        this.tapThread = tapThread;
    }

    public final void run()
    {
        if(!tapThread.nearApActivity.paused)
        {
            // The location is released and the state set to locErr before deciding whether to
            // retry.
            tapThread.nearApActivity.releaseLocation();
            tapThread.nearApActivity.stateTracker.setKeyword("locErr");
            // The first timeout (retryCount 1) schedules another query. From the second timeout
            // on, a long toast and a failure message appear instead.
            if(tapThread.nearApActivity.retryCount > 1)
            {
                Toast.makeText(tapThread.nearApActivity, tapThread.nearApActivity.getString(R.string.act_mapnearap_toast_locating_failed), Toast.LENGTH_LONG).show();
                tapThread.nearApActivity.showTotal(tapThread.nearApActivity.getString(R.string.act_mapnearap_locating_failed));
            } else
            {
                tapThread.nearApActivity.scheduleQuery();
            }
        }
    }
}
