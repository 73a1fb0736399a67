/*
 * Publishes a newer release on CoreServer and checks that UpdateConfig.newUpdateInfo reports its
 * version and description. The test then opens AppUpgradeActivity with that info under the "lvi"
 * extra and clicks the dialog's positive button. It pumps the main looper until the activity
 * starts an install intent, then checks that the intent has the APK MIME type and points at a
 * downloaded file of the published 40000 bytes.
 */
package com.quararex.wifilocating.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.quararex.wifilocating.ui.activity.AppUpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.CoreServer;
import standin.StandInServer;

/** The version check and the download of a newer version up to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Test
    public void aPublishedNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        StandInServer.start();
        // Newer than the app and than any release another test published on this server.
        int version = Math.max(UpdateConfig.newUpdateInfo().state, UpdateConfig.getAppVersion()) + 1;
        // The payload is 40000 zero bytes; the downloaded file's length must match it exactly.
        CoreServer.publishRelease(version, "<b>Faster map</b>", new byte[40000]);
        UpdateInfo info = UpdateConfig.newUpdateInfo();
        assertEquals(version, info.state);
        assertEquals("<b>Faster map</b>", info.description);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppUpgradeActivity.class).putExtra("lvi", info);
        AppUpgradeActivity activity = Robolectric.buildActivity(AppUpgradeActivity.class, intent).setup().get();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = null;
        // Up to 100 passes of 50 ms, about 5 s, idling the main looper so the download's posts to
        // it run. getNextStartedActivity consumes the intent, so the loop ends at the first one
        // started.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            install = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(40000, new java.io.File(install.getData().getPath()).length());
    }
}
