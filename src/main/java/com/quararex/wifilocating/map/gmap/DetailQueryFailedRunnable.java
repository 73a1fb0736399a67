package com.quararex.wifilocating.map.gmap;

import android.view.View;
import android.widget.Toast;

import com.pridato.wifinder17luyouqi.R;

final class DetailQueryFailedRunnable
    implements Runnable
{

    final MapAPDetailActivity detailActivity;

    DetailQueryFailedRunnable(MapAPDetailActivity detailActivity)
    {
        this.detailActivity = detailActivity;
    }

    /**
     * While paused nothing happens. Otherwise the state becomes queryErr, the spinner hides, and a
     * short toast appears.
     */
    public final void run()
    {
        if(!detailActivity.paused)
        {
            detailActivity.stateTracker.setKeyword("queryErr");
            detailActivity.progressBar.setVisibility(View.GONE);
            Toast.makeText(detailActivity, detailActivity.getString(R.string.act_mapapaddress_detail_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
