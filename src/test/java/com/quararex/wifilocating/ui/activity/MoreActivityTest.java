/*
 * Checks the More tab, a preference screen: each row opens its activity or a share chooser, and
 * the "checkNewVersion" row asks the server for a release, offers it in a dialog and downloads the
 * package to a file handed to an install intent. tap finds a preference's position in the root
 * adapter and clicks it through the list view, as a user's tap would. The release test starts the
 * server itself and publishes a version above any already known, like the home screen test does.
 */
package com.quararex.wifilocating.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.quararex.wifilocating.db.UpdateConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CoreServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
    /** The More tab as HomeActivity starts it. */
    private static MoreActivity startMore() {
        return Robolectric.buildActivity(MoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)).setup().get();
    }

    /** Taps the preference row with this key, as the user does. */
    private static void tap(MoreActivity more, String key) {
        // Positions come from the root adapter, which can hold category rows too, so a
        // preference's index is looked up rather than assumed.
        ListAdapter rows = more.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Identity comparison matches the exact Preference object the screen holds for this
            // key.
            if (rows.getItem(i) == more.findPreference(key)) {
                more.getListView().performItemClick(null, i, i);
                return;
            }
        }
        // An unknown key fails the test with the key as its message.
        throw new AssertionError(key);
    }

    @Test
    public void eachPreferenceOpensItsScreen() {
        MoreActivity more = startMore();
        String[][] opens = {{"settings", SettingActivity.class.getName()}, {"about", AboutActivity.class.getName()},
                {"userguide", UserGuideActivity.class.getName()}, {"feedback", FeedbackActivity.class.getName()}};
        for (String[] pair : opens) {
            tap(more, pair[0]);
            Intent next = shadowOf(more).getNextStartedActivity();
            assertEquals(pair[1], next.getComponent().getClassName());
            // Each opened screen is also set up, so a crash in its start-up fails this test.
            Robolectric.buildActivity(classOf(pair[1]), next).setup();
        }
        tap(more, "sendto");
        // "sendto" is the one row expected to open a chooser instead of a named activity.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(more).getNextStartedActivity().getAction());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> classOf(String name) {
        try {
            return (Class<? extends android.app.Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aNewerPublishedVersionIsOfferedAndItsDownloadShowsProgress() throws Exception {
        StandInServer.start();
        // One above the stored and the app version so it is always newer; the 20000 payload bytes
        // are later checked as the downloaded file's size.
        CoreServer.publishRelease(Math.max(UpdateConfig.newUpdateInfo().state, UpdateConfig.getAppVersion()) + 1,
                "<b>New</b>", new byte[20000]);
        MoreActivity more = startMore();
        tap(more, "checkNewVersion");
        // checkDialog shows at once and is polled for about 5 seconds until the background check
        // closes it.
        assertTrue(more.checkDialog.isShowing());
        for (int i = 0; i < 100 && more.checkDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(more.checkDialog.isShowing());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(more.getString(com.pridato.wifinder17luyouqi.R.string.activity_more_msg_new_version_detected),
                shadowOf(offer).getMessage().toString());
        // Accepting the offer starts the download; the loop waits up to about 5 seconds for the
        // install intent.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(more).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file behind the intent's path must hold all 20000 published bytes, and the progress
        // dialog must be closed by then.
        assertEquals(20000, new java.io.File(install.getData().getPath()).length());
        assertFalse(more.getProgressDialog().isShowing());
    }
}
