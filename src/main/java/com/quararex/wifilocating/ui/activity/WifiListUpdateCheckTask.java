package com.quararex.wifilocating.ui.activity;

import android.os.AsyncTask;

import com.quararex.wifilocating.db.UpdateConfig;
import com.quararex.wifilocating.db.UpdateInfo;

/**
 * Fetches the update info when the list opens; a version newer than the installed one opens the
 * upgrade screen through the list's HomeActivity.
 */
final class WifiListUpdateCheckTask extends AsyncTask {
    final WifiListActivity activity;

    private WifiListUpdateCheckTask(WifiListActivity wifilistactivity) {
        super();
        activity = wifilistactivity;
    }

    /**
     * The byte argument only selects this constructor; its value is never read.
     */
    WifiListUpdateCheckTask(WifiListActivity wifilistactivity, byte unused) {
        this(wifilistactivity);
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        return UpdateConfig.newUpdateInfo();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        UpdateInfo info = (UpdateInfo) obj;
        if (activity.getParent() instanceof HomeActivity && UpdateConfig.getAppVersion() < info.state) {
            HomeActivity.startAppUpgrade((HomeActivity) activity.getParent(), info);
        }
    }
}
