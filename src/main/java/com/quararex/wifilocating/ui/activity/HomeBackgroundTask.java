package com.quararex.wifilocating.ui.activity;

import android.os.AsyncTask;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.db.DeviceApi;
import com.quararex.wifilocating.netutil.StringUtils;

/** Registers the device with the server and stores the dhid that it returns. */
final class HomeBackgroundTask extends AsyncTask<Void, Void, String> {
    final HomeActivity activity;

    HomeBackgroundTask(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    protected String doInBackground(Void... params) {
        return DeviceApi.initDevice();
    }

    @Override
    protected void onPostExecute(String dhid) {
        if (!StringUtils.isEmpty(dhid)) {
            GlobalApplication.getInstance().getPreferenceStore().setDhid(dhid);
        }
    }
}
