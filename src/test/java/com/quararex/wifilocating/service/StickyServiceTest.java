/*
 * Runs StickyService as it is started by the app and sends it the same broadcasts a phone would:
 * Wi-Fi state, network state, scan results, screen on and off, and its own alarm actions. Each
 * test writes preferences first, starts the service, then sends broadcasts through send, which
 * drains both the main looper and the service's handler looper. Results are read from Wi-Fi state,
 * notifications, scheduled alarms, started DialogActivity intents, the AP database and the
 * requests the test server has received. Work that runs on other threads, such as connection
 * checks and uploads, is polled with bounded sleeps.
 */
package com.quararex.wifilocating.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.ui.activity.DialogActivity;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/** The background service as the app starts it, fed the broadcasts a phone sends. */
@RunWith(RobolectricTestRunner.class)
public class StickyServiceTest {
    /**
     * Set again in setUp, because each test gets a new Application.
     */
    private Application app;
    private WifiManager wifi;
    /**
     * Assigned only by startService, so a test has to call that before using send.
     */
    private StickyService service;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Clears any connected AP that LocationHolder, a singleton, may still hold from an earlier
        // test.
        LocationHolder.getInstance().onDisconnected();
        // Reset because it is a static field, so a value left by an earlier test in the same JVM
        // would carry over.
        StickyService.lastCheckedIndex = 0;
        // Clears the connection left on the WifiManager that WifiUtil holds statically, since it
        // can live on across tests.
        shadowOf(firstWifiManager()).setConnectionInfo(null);
    }

    private void startService() {
        // The service is expected to be the next one that the app's own startup requested; the
        // assertion fails if anything else was started first.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StickyService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) gives onStartCommand no flags and start id 1.
        service = Robolectric.buildService(StickyService.class, started).create().startCommand(0, 1).get();
    }

    /** Sends a broadcast and waits until the service's handler thread and the main thread are idle. */
    private static android.net.wifi.ScanResult scanResult(String ssid, String bssid, String capabilities, int level) {
        // Fills the public fields of ScanResult directly; level is the signal strength in dBm,
        // such as -60.
        android.net.wifi.ScanResult r = new android.net.wifi.ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = capabilities;
        r.level = level;
        return r;
    }

    /**
     * Idles the main looper first so the receivers run, then the service's event handler looper
     * for the work they queue there, and then the main looper again for anything that work posts
     * back.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        shadowOf(service.eventHandler.getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    private int broadcasts(String action) {
        int n = 0;
        // Counts every broadcast sent since the test began, so the counts add up over the whole
        // test.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            n += action.equals(sent.getAction()) ? 1 : 0;
        }
        return n;
    }

    private void settings(String key, Object value) {
        // A Boolean is stored as a boolean and anything else is cast to String, so another value
        // type throws ClassCastException.
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
        }
    }

    private void screen(boolean on) {
        // Sets the interactive state before the broadcast, so a service that asks PowerManager
        // gets an answer that matches the event.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
        send(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
    }

    /**
     * Makes the phone connected to a PSK network, on this test's WifiManager and on the one that
     * WifiUtil took from the first Application of this JVM.
     */
    static void connect(String ssid, String bssid) throws Exception {
        WifiManager current = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // The platform keeps configured SSIDs wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        int id = current.addNetwork(config);
        config.networkId = id;
        // The WifiInfo gets the same network id as the added configuration, so the connection can
        // be matched to a known PSK network; RSSI is fixed at -50.
        WifiInfo info = new WifiInfo.Builder().setSsid(ssid.getBytes()).setBssid(bssid).setNetworkId(id).setRssi(-50).build();
        shadowOf(current).setConnectionInfo(info);
        // Updates the configuration on the static manager using the id that the current manager
        // assigned.
        firstWifiManager().updateNetwork(config);
        shadowOf(firstWifiManager()).setConnectionInfo(info);
    }

    static WifiManager firstWifiManager() throws Exception {
        // Reads WifiUtil's private static wifiManager by reflection; this fails with
        // NoSuchFieldException if the field is renamed.
        java.lang.reflect.Field f = com.quararex.wifilocating.netutil.WifiUtil.class.getDeclaredField("wifiManager");
        f.setAccessible(true);
        return (WifiManager) f.get(null);
    }

    private Intent nextDialog() {
        Intent intent;
        // Takes started activities off the queue until it reaches a DialogActivity; any others are
        // thrown away, and null means no dialog was started.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(DialogActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void startsWithTheAppAndPostsTheStatusNotificationAndTheHourlyAlarm() {
        startService();
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The status notification is posted under the id R.drawable.icon.
        assertNotNull(shadowOf(nm).getNotification(R.drawable.icon));
        ShadowAlarmManager.ScheduledAlarm hourly = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 3600000 ms is one hour.
        assertEquals(3600000L, hourly.getIntervalMs());

        settings("showIconOnNotificationBar", false);
        // Any Wi-Fi state broadcast makes the service read the setting again, and with
        // showIconOnNotificationBar false it cancels the notification.
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertNull(shadowOf(nm).getNotification(R.drawable.icon));
    }

    @Test
    public void aConnectionIsTrackedCheckedAndToldToTheWidgets() throws Exception {
        startService();
        connect("Home", "00:11:22:33:44:55");
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED);
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));

        AccessPoint ap = LocationHolder.getInstance().getConnectedAccessPoint();
        assertEquals("Home", ap.ssid);
        assertEquals("00:11:22:33:44:55", ap.bssid);
        // The connection check runs off the main thread, so this polls for up to 100 × 50 ms = 5
        // s.
        for (int i = 0; i < 100 && ap.getConnectionStatus() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ap.getConnectionStatus().isInternetAccessible());
        assertFalse(ap.getConnectionStatus().isRedirected());
        assertEquals(1, broadcasts("com.quararex.wifilocating.action.WidgetApConnected"));

        // The same network again (a DHCP renewal) keeps the AP and its check, and tells no one.
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
        // Gives any background check that the repeat might start 300 ms to show up before the
        // count is checked again.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Compares object identity, so a new AccessPoint built for the same network would fail
        // this assertion.
        assertEquals(ap, LocationHolder.getInstance().getConnectedAccessPoint());
        assertEquals(1, broadcasts("com.quararex.wifilocating.action.WidgetApConnected"));

        NetworkInfo gone = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, NetworkInfo.State.DISCONNECTED);
        // DISCONNECTED clears the connected AP in LocationHolder.
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, gone));
        assertNull(LocationHolder.getInstance().getConnectedAccessPoint());
    }

    @Test
    public void wifiClosedAfterScreenOffIsRemindedAtScreenOn() {
        // The delay is five minutes, written as a string, as in a list preference.
        settings("close_wifi_per_screenoff", "5");
        startService();
        screen(false);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm close = null;
        // The close alarm is the one-shot alarm, the one with an interval of 0; the last one found
        // wins.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (a.getIntervalMs() == 0) {
                close = a;
            }
        }
        assertNotNull(close);
        long delay = close.getTriggerAtMs() - System.currentTimeMillis();
        // Five minutes is 300000 ms; the lower bound of 240000 ms leaves room for time that passes
        // before the check.
        assertTrue(delay > 4 * 60000 && delay <= 5 * 60000);

        // Sends the alarm's action directly instead of letting its time pass.
        send(new Intent("StickyService.closeWifiPerScreenOffTask"));
        assertFalse(wifi.isWifiEnabled());

        screen(true);
        Intent dialog = nextDialog();
        assertEquals(6, dialog.getIntExtra("extra_dialog_id", 0));
        // No clock time passes between the close and the screen coming on, so the text reads 0
        // minutes.
        assertTrue(dialog.getStringExtra("extra_dialog_content").contains("0 minutes ago"));
    }

    @Test
    public void screenOnReopensWifiWithoutReminderWhenSetSo() {
        settings("close_wifi_per_screenoff", "5");
        // With the reminder turned off and automatic reopening turned on, screen on reopens Wi-Fi
        // and starts no dialog.
        settings("close_wifi_per_screen_off_remind_needed", false);
        settings("open_wifi_post_screen_on_auto", true);
        startService();
        screen(false);
        send(new Intent("StickyService.closeWifiPerScreenOffTask"));
        assertFalse(wifi.isWifiEnabled());
        screen(true);
        assertTrue(wifi.isWifiEnabled());
        assertNull(nextDialog());
    }

    @Test
    public void closeHoursCloseWifiAndScreenOnRemindsOfIt() {
        // Uses the current hour in two-digit "HH" form as the close hours, so the rule applies
        // now.
        String hour = new java.text.SimpleDateFormat("HH").format(new java.util.Date());
        settings("close_wifi_in_hours", hour);
        settings("power_saving_strategy", "smart");
        startService();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        // While the screen is on, the task starts reminder 4 and leaves Wi-Fi on; it closes Wi-Fi
        // only after the screen goes off.
        send(new Intent("StickyService.openWifiInHoursTask"));
        assertEquals(4, nextDialog().getIntExtra("extra_dialog_id", 0));
        assertTrue(wifi.isWifiEnabled());

        screen(false);
        send(new Intent("StickyService.openWifiInHoursTask"));
        assertFalse(wifi.isWifiEnabled());
        screen(true);
        Intent dialog = nextDialog();
        // After a close that happened in close hours, screen on starts reminder 5 with content
        // text.
        assertEquals(5, dialog.getIntExtra("extra_dialog_id", 0));
        assertNotNull(dialog.getStringExtra("extra_dialog_content"));
    }

    @Test
    public void openHoursOpenWifiAndNeverIsNoPowerSaving() {
        String hour = new java.text.SimpleDateFormat("HH").format(new java.util.Date());
        settings("close_wifi_in_hours", hour);
        startService();
        screen(false);
        send(new Intent("StickyService.openWifiInHoursTask"));
        // The default strategy "never" lets no rule close Wi-Fi.
        assertTrue(wifi.isWifiEnabled());

        // An empty string clears the close hours, so only the open hours rule is left to act.
        settings("close_wifi_in_hours", "");
        settings("open_wifi_in_hours", hour);
        wifi.setWifiEnabled(false);
        send(new Intent("StickyService.openWifiInHoursTask"));
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void wifiWithNoApAroundIsClosedWithANoteAndAReminder() {
        // Advancing the main looper by 700 seconds is enough for this no-AP close to fire.
        settings("close_wifi_per_zeroap", "700000");
        settings("power_saving_strategy", "smart");
        startService();
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        ShadowLooper.idleMainLooper(700, TimeUnit.SECONDS);
        assertFalse(wifi.isWifiEnabled());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The note about the close is posted under notification id 128.
        assertNotNull(shadowOf(nm).getNotification(128));
        assertEquals(2, nextDialog().getIntExtra("extra_dialog_id", 0));
        // 30 minutes later it is turned on again.
        ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void aKnownNetworkInRangeSparesTheNoApClose() throws Exception {
        settings("close_wifi_per_zeroap", "1000");
        settings("power_saving_strategy", "smart");
        startService();
        connect("Office", "00:aa:bb:cc:dd:ee");
        // The connection is removed again, so Office is only a configured network that appears in
        // the scan, not a connected one.
        shadowOf(wifi).setConnectionInfo(null);
        shadowOf(firstWifiManager()).setConnectionInfo(null);
        android.net.wifi.ScanResult result = scanResult("Office", "00:aa:bb:cc:dd:ee", "[WPA2-PSK-CCMP][ESS]", -60);
        shadowOf(wifi).setScanResults(java.util.Collections.singletonList(result));
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // One second is well past the 1000 threshold, and Wi-Fi stays on because a known network
        // is in range.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void wifiOnAsksTheServerForTheTitlesOfTheSecuredNetworksAround() throws Exception {
        startService();
        android.net.wifi.ScanResult secured = scanResult("Cafe", "00:cc:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", 0);
        android.net.wifi.ScanResult open = scanResult("Free", "00:cc:00:00:00:02", "[ESS]", 0);
        shadowOf(wifi).setScanResults(java.util.Arrays.asList(secured, open));
        // Only requests made after this count are checked, since the server keeps requests from
        // earlier tests.
        int before = standin.CoreServer.received("fa.cmd:qryapmiscinfo").size();
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        List<java.util.Map<String, String>> asked = standin.CoreServer.received("fa.cmd:qryapmiscinfo");
        for (int i = 0; i < 100 && asked.size() == before; i++) {
            Thread.sleep(50);
            asked = standin.CoreServer.received("fa.cmd:qryapmiscinfo");
        }
        // Only the WPA2 network is queried; the open one is left out of ssids and bssids.
        assertEquals("Cafe", asked.get(before).get("ssids"));
        assertEquals("00:cc:00:00:00:01", asked.get(before).get("bssids"));
    }

    @Test
    public void afterAConnectionTheNetworksAroundAreKeptAndUploadedAfterScreenOff() throws Exception {
        startService();
        android.net.wifi.ScanResult near = scanResult("Neighbour", "00:dd:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -70);
        shadowOf(wifi).setScanResults(java.util.Collections.singletonList(near));
        screen(true);
        connect("Home", "00:11:22:33:44:66");
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED);
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
        com.quararex.wifilocating.db.ApDatabase db = com.quararex.wifilocating.application.GlobalApplication.getInstance().getApDatabase();
        java.util.HashMap kept = null;
        // Polls for up to 200 × 50 ms = 10 s, because the networks around are stored off the main
        // thread after the connection.
        for (int i = 0; i < 200 && kept == null; i++) {
            Thread.sleep(50);
            kept = db.getUnreportedNearAps();
        }
        assertTrue(((String) kept.get("aps")).contains("Neighbour"));
        // The connected network's BSSID is also queued for upload, as the first entry of
        // getNotUpTopns.
        assertEquals("00:11:22:33:44:66", db.getNotUpTopns().get(0).getKey());

        // Cleared so the upload started at screen off is not judged against an upload time left by
        // an earlier test.
        com.quararex.wifilocating.db.UploadScheduler.lastUploadTime = 0;
        int before = standin.CoreServer.received("/app2/upaps.php").size();
        screen(false);
        // Polls for up to 300 × 100 ms = 30 s, until the upload has marked the stored networks as
        // reported.
        for (int i = 0; i < 300 && db.getUnreportedNearAps() != null; i++) {
            Thread.sleep(100);
        }
        assertNull(db.getUnreportedNearAps());
        assertTrue(standin.CoreServer.received("/app2/upaps.php").get(before).get("list").contains("Neighbour"));
    }
}
