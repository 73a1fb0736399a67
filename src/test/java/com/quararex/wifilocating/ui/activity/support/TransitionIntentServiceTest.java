/*
 * Drives WebSearchProvider's home-screen search widget through TransitionIntentService, the way
 * the launcher and the system would. Placing or tapping the widget queues a service intent, and
 * runService pops the next one and runs it on the test thread. tap finds again the PendingIntent
 * that the widget bound, matching it by action and data with FLAG_NO_CREATE, and sends it, so a
 * tap fails when no such binding exists. setUp empties the service queue, and removeWidgets
 * disables the provider after each test so that its content observer does not carry into the next
 * test.
 */
package com.quararex.wifilocating.ui.activity.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.TextView;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.ui.activity.KeyWordInputActivity;
import com.quararex.wifilocating.ui.activity.PendingActivity;
import com.quararex.wifilocating.ui.support.WebSearchProvider;
import com.quararex.wifilocating.ui.support.WidgetHostShadow;
import com.quararex.wifilocating.ui.support.search.SearchWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.net.URLEncoder;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class TransitionIntentServiceTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    /**
     * The server is started once for the whole class, which is why the method is static.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Without this, a service intent queued before the test would be popped first by
        // runService and fail its class check.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void removeWidgets() {
        // as when the last widget is taken off the home screen
        new WebSearchProvider().onDisabled(app);
    }

    /** Runs the next intent that went to TransitionIntentService, as the system would. */
    private void runService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // This check makes sure the popped intent is the widget's own and not some other started
        // service.
        assertEquals(TransitionIntentService.class.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service's work synchronously, so its effects on the widget views
        // are visible on the next line.
        Robolectric.buildIntentService(TransitionIntentService.class, intent).create().handleIntent();
    }

    /** Taps a view of the widget: sends the PendingIntent that the widget bound for this action. */
    private void tap(String action, Uri data) throws Exception {
        Intent intent = new Intent(app, TransitionIntentService.class).setAction(action).setData(data);
        // FLAG_NO_CREATE returns the existing PendingIntent or null, and a null makes send throw,
        // so a missing binding fails the tap.
        PendingIntent.getService(app, 0, intent, PendingIntent.FLAG_NO_CREATE).send();
        runService();
    }

    private String text(int widgetId, int viewId) {
        // getViewFor gives the view that the shadow host built from the last RemoteViews sent for
        // this widget.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void placedWidgetShowsServerWordsRefreshesAndSearches() throws Exception {
        int id = widgets.createWidget(WebSearchProvider.class, R.layout.search_widget);
        // Placing the widget queues exactly one keyword request, and running it is what fills the
        // word field.
        runService(); // onUpdate's keyword request
        String first = text(id, R.id.search_widget_textView1);
        assertTrue(Arrays.asList(SearchWidget.hotWords).contains(first));
        // The shown word must be one of the fetched SearchWidget.hotWords and neither of the two
        // built-in words, which shows that the server's words replaced the defaults.
        assertFalse(Arrays.asList(app.getString(R.string.hot_words1), app.getString(R.string.hot_words2)).contains(first));

        tap("transition.intentservice.appwidget.clickrefresh", null);
        String word = text(id, R.id.search_widget_textView1);
        assertNotEquals(first, word);

        // The tap is matched by its data, so the URI must be rebuilt exactly as the widget builds
        // it: the search address, the encoded word and the preference store's getDhid value.
        Uri search = Uri.parse("http://search.example/search.aspx?src=wk001&k=" + URLEncoder.encode(word, "UTF-8")
                + "&sn=" + GlobalApplication.getInstance().getPreferenceStore().getDhid());
        tap("transition.intentservice.appwidget.clicktext1", search);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(search, browser.getData());

        // The input box is bound as an activity PendingIntent that opens KeyWordInputActivity
        // directly, not through the service.
        PendingIntent.getActivity(app, 0, new Intent(app, KeyWordInputActivity.class), PendingIntent.FLAG_NO_CREATE).send();
        assertEquals(KeyWordInputActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiIconTurnsWifiOff() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        int id = widgets.createWidget(WebSearchProvider.class, R.layout.search_widget);
        // Clears the keyword request that placing the widget queued, so tap's runService pops the
        // switch intent.
        shadowOf(app).clearStartedServices();
        tap("transition.intentservice.appwidget.WiFiSwitch", null);
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void dataIconOfOldDevicesOpensTheDataSettingsWhenDataCannotBeSet() {
        // the action that the widget binds below Android 2.3.3
        Intent config = new Intent(app, TransitionIntentService.class).setAction("transition.intentservice.appwidget.GPRSConfig");
        Robolectric.buildIntentService(TransitionIntentService.class, config).create().handleIntent();
        Intent pending = shadowOf(app).getNextStartedActivity();
        // setup runs PendingActivity through its lifecycle; it must start the data roaming
        // settings and finish itself.
        PendingActivity screen = Robolectric.buildActivity(PendingActivity.class, pending).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals("android.settings.DATA_ROAMING_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void keywordsAreRequestedAtMostOnceInTwoHours() {
        // A fetch records its request time, so shouldRequest is false right after it.
        SearchWidget.fetchHotWords(app);
        assertFalse(SearchWidget.shouldRequest(app));
        // The time is stored as int seconds; subtracting 7200 makes the last request exactly two
        // hours old, for example 1000000 becomes 992800, and that age already allows a new
        // request.
        app.getSharedPreferences("appWidgetSharedPreferences", Context.MODE_PRIVATE).edit()
                .putInt("appWidgetRequestKeyword", (int) (System.currentTimeMillis() / 1000) - 7200).commit();
        assertTrue(SearchWidget.shouldRequest(app));
    }

    @Test
    public void anUpdatedWidgetWatchesMobileDataOnceUntilItIsRemoved() {
        int id = widgets.createWidget(WebSearchProvider.class, R.layout.search_widget);
        // the launcher's next update of the same widget
        widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});
        Uri data = Settings.Secure.getUriFor("mobile_data");
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(data).size());
        removeWidgets();
        // Disabling the provider must unregister the observer.
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(data).isEmpty());
    }
}
