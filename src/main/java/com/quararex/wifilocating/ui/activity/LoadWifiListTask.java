package com.quararex.wifilocating.ui.activity;

import android.os.AsyncTask;

import com.quararex.wifilocating.db.UpdateConfig;

/**
 * The result of newUpdateInfo is not used: onPostExecute does nothing.
 */
final class LoadWifiListTask extends AsyncTask {
    final WifiListActivity activity;

    private LoadWifiListTask(WifiListActivity wifilistactivity) {
        super();
        activity = wifilistactivity;
    }

    /**
     * The byte argument only selects this constructor; its value is never read.
     */
    LoadWifiListTask(WifiListActivity wifilistactivity, byte unused) {
        this(wifilistactivity);
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        Object obj = UpdateConfig.newUpdateInfo();
        return obj;
    }

    @Override
    protected final void onPostExecute(Object obj) {
    }
}
