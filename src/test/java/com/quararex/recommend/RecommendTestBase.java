/*
 * Tests of the recommendation screens extend this base, which puts the SDK back to a fresh start
 * before each test. Static flags, the running service, the app list, the download records, queued
 * stats and two record files are cleared, and the network is set to Wi-Fi. Activities are opened
 * only through show, which records each controller so closeScreens can tear every one down after
 * the test. openFromHostScreen and runUntil let a test follow a recommendation flow: start the
 * list screen the way a host screen does, then drive the main looper and worker threads until a
 * condition holds.
 */
package com.quararex.recommend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quararex.recommend.api.RecommendAPI;
import com.quararex.recommend.api.RecommendService;
import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.model.AppList;
import com.quararex.recommend.model.DownloadRecordStore;
import com.quararex.recommend.stats.StatsReporter;
import com.quararex.recommend.ui.HtmlAppListActivity;
import com.quararex.wifilocating.ui.activity.support.RecommendLauncher;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared set-up: the SDK's process-wide state back to a fresh start, and helpers. */
public abstract class RecommendTestBase {
    protected Application app;
    /**
     * Every controller opened through show, in opening order; closeScreens pauses, stops and
     * destroys each of them.
     */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void resetSdk() throws Exception {
        standin.StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Static fields keep their values across tests in the same JVM, so the init flag and alarm
        // helper are reset here by hand.
        RecommendAPI.bInit = false;
        RecommendService.stop();
        RecommendService.alarmHelper = null;
        AppManager.getInstance().setAppList(new AppList());
        DownloadRecordStore store = AppManager.getInstance().recordStore;
        // Removes the first record on each pass until the store reports size 0.
        while (store.size() > 0)
            store.remove(store.get(0));
        StatsReporter.drop(Integer.MAX_VALUE);
        new File("/sdcard/example/rmd/file/tj.rc").delete();
        new File("/sdcard/example/rmd/file/nj.rc").delete();
        // Each test starts on Wi-Fi; a test that needs a mobile network calls setWifi(false)
        // itself.
        setWifi(true);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : controllers)
            c.pause().stop().destroy();
        RecommendService.stop();
    }

    /**
     * Replaces the active network with a connected one of Wi-Fi or mobile type, using subtype 0
     * and marked available.
     */
    protected void setWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    protected <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. Keeping the controller lets
        // closeScreens tear it down.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** Opens recommendations from a screen, as its button does; returns the list screen. */
    protected HtmlAppListActivity openFromHostScreen() {
        Activity host = show(Activity.class, null);
        RecommendLauncher.openRecommend(host);
        // Robolectric records the intent that openRecommend started but does not launch it, so the
        // list screen is built from that intent here.
        Intent next = shadowOf(host).getNextStartedActivity();
        return show(HtmlAppListActivity.class, next);
    }

    /** Lets the main looper's timers (the request queue, the download loop) and the workers run. */
    protected static void runUntil(BooleanSupplier done) {
        // The 15-second limit is wall-clock time, while idleFor moves only the looper's simulated
        // clock.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // Each pass moves the main looper 200 ms forward so delayed posts run; a message
            // delayed 1000 ms runs after five passes. The 10 ms sleep gives worker threads real
            // time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into an AssertionError so the test fails instead of
                // looping on.
                throw new AssertionError(e);
            }
        }
    }
}
