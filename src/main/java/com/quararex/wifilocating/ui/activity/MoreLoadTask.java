package com.quararex.wifilocating.ui.activity;

import android.os.AsyncTask;

import com.quararex.wifilocating.db.UpdateConfig;
import com.quararex.wifilocating.db.UpdateInfo;

/** The version check of the More screen, with its spinner. */
final class MoreLoadTask extends AsyncTask {
    final MoreActivity activity;

    MoreLoadTask(MoreActivity moreactivity) {
        activity = moreactivity;
    }

    @Override
    protected final void onPreExecute() {
        activity.showCheckingDialog();
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        return UpdateConfig.newUpdateInfo();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        activity.checkDialog.dismiss();
        activity.onVersionChecked((UpdateInfo) obj);
    }
}
