/*
 * Tests DeskWidgetProvider on the home screen. Words fetched after a WidgetUpdateData broadcast
 * are stored comma-joined under "key" in the appWidgeKeys preferences, shown six at a time, paged
 * on by a broadcast, and open a search when tapped. Other broadcasts switch Wi-Fi off or report
 * that the internet is available. connect gives LocationHolder a connected access point whose
 * internet check is accessible and, when asked, redirected. The fetch runs on its own thread, so
 * awaitStoredWords polls the preferences and idles the main looper to run what that thread posted.
 * removeWidgets disables the provider after each test.
 */
package com.quararex.wifilocating.ui.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.netutil.InternetCheckResult;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.ui.activity.WelcomeActivity;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.net.URLEncoder;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class DeskWidgetProviderTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // as a launcher does when it rebuilds the widget: only the last views sent are shown
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    @After
    public void removeWidgets() {
        // as when the last widget is taken off the home screen
        new DeskWidgetProvider().onDisabled(app);
    }

    private void connect(boolean redirected) {
        InternetCheckResult check = new InternetCheckResult();
        check.setInternetAccessible(true);
        check.setRedirected(redirected);
        AccessPoint ap = new AccessPoint(app, new WifiConfiguration());
        ap.setConnectionStatus(check);
        // Disconnecting first makes the update start from a state with no connected access point.
        LocationHolder.getInstance().onDisconnected();
        LocationHolder.getInstance().updateConnectedAccessPoint(ap, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of the widget: sends the PendingIntent that the widget bound for this intent. */
    private void tap(PendingIntent bound) throws Exception {
        // send only queues the delivery, and idling runs the receiver or the activity start it
        // caused.
        bound.send();
        idle();
    }

    private PendingIntent broadcastTap(String action) {
        // FLAG_NO_CREATE gives the broadcast the widget bound, or null if there is none, and a
        // null makes tap throw.
        return PendingIntent.getBroadcast(app, 0, new Intent(action), PendingIntent.FLAG_NO_CREATE);
    }

    /** Waits for the fetch thread to store the words, then runs what it posted to the main thread. */
    private String[] awaitStoredWords() throws InterruptedException {
        SharedPreferences keys = app.getSharedPreferences("appWidgeKeys", Context.MODE_PRIVATE);
        // Polls up to 100 times at 100 ms, about ten seconds, and stops as soon as "key" is
        // non-empty.
        for (int i = 0; i < 100 && keys.getString("key", "").isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        Thread.sleep(3000); // the timer's own fetch may still be on its retry
        idle();
        // An empty value would split into one empty word, which the length check in the test would
        // catch.
        return keys.getString("key", "").split(",");
    }

    private String text(int id, int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    @Test
    public void fetchedHotWordsShowSixAtATimePageOnAndOpenTheirSearch() throws Exception {
        connect(false);
        // connect runs before the widget is placed, so the fetch is not blocked.
        int id = widgets.createWidget(DeskWidgetProvider.class, R.layout.widget_view);
        // the 2 h timer's broadcast
        app.sendBroadcast(new Intent("com.quararex.wifilocating.action.WidgetUpdateData"));
        String[] words = awaitStoredWords();
        // The server's list holds 40 words.
        assertEquals(40, words.length);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.deskwidget_box_keywords).getVisibility());
        // each fetch (one per timer that onUpdate started) shows the next six
        int shown = Arrays.asList(words).indexOf(text(id, R.id.deskwidget_hotkeys_1));
        // The six fields show consecutive words and wrap around modulo 40: if the first field
        // shows words[37], the sixth shows words[2].
        assertEquals(words[(shown + 5) % 40], text(id, R.id.deskwidget_hotkeys_6));

        // The next-page broadcast moves on six words, so with shown 36 the first field then shows
        // words[2].
        tap(broadcastTap("com.quararex.wifilocating.action.WidgetNextPageWords"));
        String next = words[(shown + 6) % 40];
        assertEquals(next, text(id, R.id.deskwidget_hotkeys_1));

        // a Wi-Fi state change redraws the switches and keeps the words shown
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals(next, text(id, R.id.deskwidget_hotkeys_1));

        String url = app.getSharedPreferences("appWidgeKeys", Context.MODE_PRIVATE).getString("url", "");
        // The stored search address ends with the k parameter name; a tap adds "=" and the encoded
        // word.
        assertEquals("http://search.example/search.aspx?src=wk001&k", url);
        Uri search = Uri.parse(url + "=" + URLEncoder.encode(next, "UTF-8"));
        // The PendingIntent is matched by action and data, so the URI must equal the one the
        // widget bound.
        tap(PendingIntent.getActivity(app, 0, new Intent(Intent.ACTION_VIEW, search), PendingIntent.FLAG_NO_CREATE));
        assertEquals(search, shadowOf(app).getNextStartedActivity().getData());

        Intent home = new Intent(app, WelcomeActivity.class);
        // The home button's intent carries only WelcomeActivity as its component, so that is all
        // this lookup matches on.
        tap(PendingIntent.getActivity(app, 0, home, PendingIntent.FLAG_NO_CREATE));
        assertEquals(home.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void wifiSwitchTurnsWifiOffAndShowsNoAccessPoint() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        int id = widgets.createWidget(DeskWidgetProvider.class, R.layout.widget_view);
        tap(broadcastTap("com.quararex.wifilocating.action.WidgetWiFiSwitch"));
        assertFalse(wifi.isWifiEnabled());
        // With Wi-Fi off, the access point field shows the no-access-point text.
        assertEquals(app.getString(R.string.widget_ap_noap), text(id, R.id.deskwidget_apname));
    }

    @Test
    public void noFetchWhileInternetIsRedirected() throws Exception {
        connect(true);
        widgets.createWidget(DeskWidgetProvider.class, R.layout.widget_view);
        // The broadcast says the internet is enabled, but the check is redirected, so no fetch may
        // run; the 500 ms wait gives a stray fetch time to show up.
        app.sendBroadcast(new Intent("com.quararex.wifilocating.action.WidgetInternetEnabled").putExtra("InternetEnabled", true));
        idle();
        Thread.sleep(500);
        assertEquals("", app.getSharedPreferences("appWidgeKeys", Context.MODE_PRIVATE).getString("key", ""));
    }

    @Test
    public void anUpdatedWidgetKeepsOneTimerAndOneDataWatchUntilItIsRemoved() throws Exception {
        int id = widgets.createWidget(DeskWidgetProvider.class, R.layout.widget_view);
        // the launcher's next update of the same widget
        widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});
        // The wait gives a timer started by either update time to send its broadcast.
        Thread.sleep(500);
        int fetches = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Exactly one WidgetUpdateData broadcast means the second update did not start a
            // second timer.
            fetches += "com.quararex.wifilocating.action.WidgetUpdateData".equals(sent.getAction()) ? 1 : 0;
        }
        assertEquals(1, fetches);
        Uri data = Settings.Secure.getUriFor("mobile_data");
        // Only one observer is registered on the mobile_data setting, and disabling the provider
        // removes it.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(data).size());
        removeWidgets();
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(data).isEmpty());
    }
}
