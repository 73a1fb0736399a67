/*
 * Shows one reminder dialog chosen by the extra_dialog_id extra and acts on the button pressed,
 * either turning Wi-Fi on or off through WifiManager or changing a preference. onCreate builds the
 * dialog and keeps the id in dialogId, which onClick switches on again. Dismissing the dialog
 * finishes the activity, and an unknown id finishes it before any dialog shows.
 */
package com.quararex.wifilocating.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.db.GlobalPreferenceManager;

/**
 * The reminders of the Wi-Fi service, by extra_dialog_id: 2 Wi-Fi closed with no AP around, 4 the
 * close hour came with the screen on, 5 closed in the close hours while the screen was off, 6
 * closed after the screen went off. 5 and 6 show extra_dialog_content.
 */
public class DialogActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    private int dialogId;
    private GlobalPreferenceManager settings;
    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which no case handles, so the activity closes at once.
        dialogId = getIntent().getIntExtra("extra_dialog_id", 0);
        settings = GlobalApplication.getInstance().getPreferenceStore();
        wifiManager = GlobalApplication.getInstance().getWifiManager();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.global_dialog_title_remind);
        switch (dialogId) {
        case 2:
            builder.setMessage(R.string.act_dialog_close_wifi_by_zeroap_msg)
                    .setPositiveButton(R.string.btn_ok, this)
                    .setNegativeButton(R.string.act_dialog_btn_dont_remind, this);
            break;
        case 4:
            builder.setMessage(R.string.act_dialog_close_wifi_in_hours_msg)
                    .setPositiveButton(R.string.act_dialog_btn_close_wifi, this)
                    .setNeutralButton(R.string.act_dialog_btn_dont_remind, this)
                    .setNegativeButton(R.string.btn_cancel, this);
            break;
        // Both closed-Wi-Fi cases share the same buttons (open now, open always, stop reminding),
        // and the message text comes from the caller.
        case 5:
        case 6:
            builder.setMessage(getIntent().getStringExtra("extra_dialog_content"))
                    .setPositiveButton(R.string.act_dialog_btn_open_wifi, this)
                    .setNeutralButton(R.string.act_dialog_btn_open_wifi_always, this)
                    .setNegativeButton(R.string.act_dialog_btn_dont_remind, this);
            break;
        default:
            // The return skips create and show, so no dismiss listener is set; finish alone ends
            // the activity.
            finish();
            return;
        }
        AlertDialog dialog = builder.create();
        // AlertDialog buttons and Back both dismiss the dialog, so this listener is the single
        // place the activity finishes after a choice.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (dialogId) {
        case 2:
            // Only the negative button changes state; OK just closes the dialog.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                settings.clearCloseWifiPerZeroApRemindNeeded();
            }
            break;
        case 4:
            // The negative button does nothing and leaves Wi-Fi on.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                wifiManager.setWifiEnabled(false);
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                // Without the reminder the close hour closes Wi-Fi silently; this one too.
                settings.setCloseWifiInHoursRemindNeededScreenOn(false);
                wifiManager.setWifiEnabled(false);
            }
            break;
        case 5:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                wifiManager.setWifiEnabled(true);
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                // Stores the open-automatically preference for the close-hours case and opens
                // Wi-Fi now.
                settings.setCloseWifiInHoursActionOpenWifiAuto(true);
                wifiManager.setWifiEnabled(true);
            } else {
                // The negative button turns off the screen-off close-hours reminder.
                settings.setCloseWifiInHoursRemindNeededScreenOff(false);
            }
            break;
        case 6:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                wifiManager.setWifiEnabled(true);
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                // Same pattern for the screen-off close: the auto-open-after-screen-on preference
                // is set and Wi-Fi opens now.
                settings.setOpenWifiPostScreenOnAuto(true);
                wifiManager.setWifiEnabled(true);
            } else {
                // The negative button turns off the reminder for closing Wi-Fi after the screen
                // went off.
                settings.setCloseWifiPerScreenOffRemindNeeded(false);
            }
            break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
