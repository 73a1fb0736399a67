package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pridato.wifinder17luyouqi.R;

final class WifiOneCancelListener implements DialogInterface.OnCancelListener {
    final WifiOneActivity activity;

    WifiOneCancelListener(WifiOneActivity wifioneactivity) {
        activity = wifioneactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Runs for every cancel of the dialog, whether by Back or a cancel() call, then queues the
        // follow-up dialog.
        Toast.makeText(activity, activity.getString(R.string.act_wifiscanresult_dlg_connecting_cancelconnwithmagic), Toast.LENGTH_SHORT).show();
        activity.uiHandler.onCancelled();

        activity.uiHandler
                .showDialog(R.string.act_wifione_dlg_msg_open_top10_trying_not_want_open_2G);
    }
}
