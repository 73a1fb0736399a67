/*
 * Opens DialogActivity directly with a reminder id and optional content text, then clicks one of
 * its buttons and checks the outcome: Wi-Fi state, a stored preference or whether the activity
 * finishes. Ids 2, 4, 5 and 6 are used, with ids 2 and 5 tested on their negative button.
 */
package com.quararex.wifilocating.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.quararex.wifilocating.ui.activity.DialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The reminders that the Wi-Fi service opens, and what their buttons change. */
@RunWith(RobolectricTestRunner.class)
public class ReminderDialogTest {

    /**
     * The two extras match what the service puts on its reminder intents, and content may be null,
     * as for ids 2 and 4.
     */
    private DialogActivity open(int id, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("extra_dialog_id", id).putExtra("extra_dialog_content", content);
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    private void click(int which) {
        // Always acts on the most recently shown alert dialog, so after a second open it clicks
        // the new dialog.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        // Idles the main looper so any work the click handler posts runs before the assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alwaysReopenAfterScreenOffCloseReopensAndIsRemembered() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // With id 6, the neutral button turns Wi-Fi back on, records in preferences that it should
        // reopen by itself next time, and finishes the activity.
        DialogActivity activity = open(6, "Wi-Fi was turned off at 10:00");
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("open_wifi_post_screen_on_auto", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dontRemindButtonsSwitchOffTheirReminder() {
        DialogActivity activity = open(2, null);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("close_wifi_per_zeroap_remind_needed", true));

        // The second dialog is read through the first activity's default preferences; both
        // activities share that one default preferences file.
        open(5, "closed at 01:00");
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("close_wifi_in_hours_remind_needed_screenoff", true));
    }

    @Test
    public void closeHourReminderClosesWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Id 4's positive button turns Wi-Fi off, which is why Wi-Fi is enabled first.
        open(4, null);
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(wifi.isWifiEnabled());
    }
}
