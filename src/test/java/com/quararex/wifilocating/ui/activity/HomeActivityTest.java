/*
 * Checks the path from WelcomeActivity into HomeActivity and three behaviours of the home screen:
 * the tab buttons switching the tab host, the release check at start-up opening AppUpgradeActivity
 * only when the "upgradeAppAuto" setting is ticked, and the exit dialog on the back key. startHome
 * sets up the welcome screen and replays the intent it starts, so each test begins where the
 * launcher leaves off. startHomeWithList also attaches the Wi-Fi list tab to home, and the release
 * test relies on that list starting the check. The server is started once for the class, before
 * any test publishes to it.
 */
package com.quararex.wifilocating.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.db.UpdateConfig;
import com.quararex.wifilocating.db.UpdateInfo;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CoreServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test in the class, so the release check and publishRelease always
        // find the server up.
        StandInServer.start();
    }

    private HomeActivity startHome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The intent the welcome screen itself started is reused, so any extras it puts in reach
        // HomeActivity unchanged.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The welcome screen must finish itself; otherwise back from home would return to it.
        assertTrue(welcome.isFinishing());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    @Test
    public void launcherReachesHomeAndEachTabButtonShowsItsTab() {
        HomeActivity home = startHome();
        // The list tab is expected as the default; tags are compared as plain strings.
        assertEquals("tab_wifilist", home.getTabHost().getCurrentTabTag());
        home.findViewById(R.id.tab_map).performClick();
        assertEquals("tab_map", home.getTabHost().getCurrentTabTag());
        home.findViewById(R.id.tab_more).performClick();
        assertEquals("tab_more", home.getTabHost().getCurrentTabTag());
        home.findViewById(R.id.tab_tools).performClick();
        assertEquals("tab_tools", home.getTabHost().getCurrentTabTag());
    }

    @Test
    public void aNewerPublishedReleaseOpensTheUpgradeScreenWhenTheAppStartsOnlyIfAutoCheckIsTicked() throws Exception {
        // Newer than the app and than any release another test published on this server.
        int version = Math.max(UpdateConfig.newUpdateInfo().state, UpdateConfig.getAppVersion()) + 1;
        // The version is one above both the stored update info and the app's own version, e.g.
        // stored 5 and app 3 gives 6, so it counts as new whatever other tests published before.
        CoreServer.publishRelease(version, "<b>New</b>", new byte[100]);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBoxPreference auto = (CheckBoxPreference) settings.findPreference("upgradeAppAuto");
        // The setting is ticked by default; it is unticked first so the "no upgrade screen" case
        // runs before the positive one.
        assertTrue(auto.isChecked());
        auto.setChecked(false);
        HomeActivity home = startHomeWithList();
        // AsyncTask runs its tasks one after another: once this one is done, a check the list began is too.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // The empty task is only a barrier: get blocks for at most 10 seconds until every
                // task queued before it has run.
                return null;
            }
        }.execute().get(10, TimeUnit.SECONDS);
        // Idling the main looper delivers anything the finished check posted, so a null next
        // activity means no upgrade screen was started, not merely not yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());

        // A fresh home with its list, now with the setting ticked, starts the check again.
        auto.setChecked(true);
        home = startHomeWithList();
        Intent upgrade = null;
        // Polls up to 100 times at 50 ms, about 5 seconds, because the check finishes off the main
        // thread; on a timeout upgrade stays null and the next line throws.
        for (int i = 0; i < 100 && upgrade == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            upgrade = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(AppUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // The "lvi" extra carries the UpdateInfo whose state must equal the version just
        // published.
        assertEquals(version, ((UpdateInfo) upgrade.getSerializableExtra("lvi")).state);
    }

    private HomeActivity startHomeWithList() {
        HomeActivity home = startHome();
        // The list tab as the home screen hosts it (Robolectric starts no tab content itself).
        ActivityController<WifiListActivity> list = Robolectric.buildActivity(WifiListActivity.class,
                new Intent(home, WifiListActivity.class));
        // The parent is set before setup, so the list runs as home's tab child; the upgrade intent
        // is then read from home.
        shadowOf(list.get()).setParent(home);
        list.setup();
        return home;
    }

    @Test
    public void backKeyShowsExitDialogUntilNotRemindedAgain() {
        HomeActivity home = startHome();
        // True means home consumed the back key to show its dialog instead of finishing at once.
        assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The "remind" message row is visible while the reminder setting is still on.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dlg_exit_from_home_msg_noti_remind).getVisibility());
        ((CheckBox) dialog.findViewById(R.id.dlg_exit_from_home_cb_noremind)).setChecked(true);
        // Confirming with "no remind" ticked must both finish home and turn the reminder off in
        // home.config.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertFalse(home.config.isExitFromHomeDialogRemindNeeded());
    }
}
