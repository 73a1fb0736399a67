/*
 * Drives the login SDK's helpers under Robolectric: SIM and network region checks, the device id,
 * SMS sending, the analytics batch pipeline, login feedback, result delivery, id generation and
 * the debug log that a folder switches on. setUp starts StandInServer, clears what StatsServer has
 * collected and reports an active WiFi network, so analytics uploads can reach a server unless a
 * test removes the network. Flushes, uploads and feedback finish asynchronously, so tests wait for
 * them with waitFor. waitFor keeps idling the main looper while it polls, which lets results
 * posted back to the main thread run.
 */
package com.quararex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.quararex.util.openapi.OpenApiFeedback;
import com.quararex.util.openapi.callback.ResultCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class LoginSdkTest {
    private Application app;
    /**
     * The connected WiFi network from setUp, kept so the offline test can restore it.
     */
    private NetworkInfo wifi;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StatsServer.clear();
        app = RuntimeEnvironment.getApplication();
        wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // mTypeName is set by reflection so that getTypeName also reports WIFI, not just the type
        // constant.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /**
     * Polls at most 200 times, idling the main looper and sleeping 50 ms each round, so it waits
     * about 10 seconds. The final assert checks the condition once more, so a timeout fails with
     * the given label.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void simAndNetworkRegionChecks() {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSimCountryIso("cn");
        tm.setSimOperator("46001");
        // An empty network operator is the unknown case, which the assertion below expects to
        // count as mainland.
        tm.setNetworkOperator("");
        assertTrue(SimUtil.isChinaSim(app));
        assertTrue(SimUtil.isChinaMobile(app));
        assertTrue("unknown network counts as mainland", SimUtil.isMainlandNetwork(app));
        tm.setSimCountryIso("us");
        tm.setSimOperator("310260");
        tm.setNetworkOperator("310260");
        assertFalse(SimUtil.isChinaSim(app));
        assertFalse(SimUtil.isChinaMobile(app));
        assertFalse(SimUtil.isMainlandNetwork(app));
    }

    @Test
    public void simIsFoundOnlyWhenReady() {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Only SIM_STATE_READY counts as having a SIM; SIM_STATE_ABSENT does not.
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(SimUtil.hasSimCard(app));
        tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(SimUtil.hasSimCard(app));
    }

    @Test
    public void deviceIdIsThePhonesOwn() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866000000000001");
        assertEquals("866000000000001", AppConfig.loadDeviceId(app));
    }

    @Test
    public void smsGoesOutThroughTheDevice() {
        // sendSms returns 0 here when the message goes out. The shadow SmsManager records the
        // destination and text of the last message sent.
        assertEquals(0, SmsSender.sendSms(app, "10690000", "login 1234"));
        assertEquals("10690000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("login 1234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void taggedEventsAreSentWithTheNextFlush() throws Exception {
        // The tagged event is only stored at this point. It leaves with the next flush, which
        // completes in the background.
        AnalyzeAgent.logLabeled(app, "login", "sms");
        AnalyzeAgent.flush(app);
        waitFor("batch sent", () -> !StatsServer.collected().isEmpty());
        JSONObject msg = StatsServer.collected().get(0);
        // The event is the first entry in the body's tag-label array.
        JSONObject event = msg.getJSONObject(Keys.BODY).getJSONArray(Keys.EVENT_TAG_LABEL).getJSONObject(0);
        assertEquals("login", event.getString(Keys.TAG));
        assertEquals("sms", event.getString(Keys.LABEL));
        // The header carries a sessionid exactly when the package name is non-empty.
        assertEquals(app.getPackageName().length() > 0, msg.getJSONObject(Keys.HEADER).has("sessionid"));
        // Batch records are deleted once the upload has gone through, so their removal is awaited
        // separately from the send.
        waitFor("records removed", () -> MessageBodyRecordUtil.getAll(app).isEmpty());
    }

    @Test
    public void eventsAreTakenWhileAnUploadWaitsForItsServer() throws Exception {
        // hosts is a shared static array, so the original entry is saved and restored in finally
        // for later tests.
        String host = SdkConfig.hosts[SdkConfig.woIndex];
        // This socket accepts a connection but never replies, so the upload started below stays
        // blocked waiting for an answer.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SdkConfig.hosts[SdkConfig.woIndex] = "127.0.0.1:" + slow.getLocalPort();
            // reportImmediately runs on its own thread because it blocks until the silent socket
            // answers or closes.
            new Thread(() -> AnalyzeAgent.INSTANCE.reportImmediately(app, new JSONObject())).start();
            try (Socket upload = slow.accept()) {
                long start = System.currentTimeMillis();
                // While that upload is stuck, logging and flushing must still return within 5
                // seconds. This shows they do not wait for the upload in progress.
                AnalyzeAgent.logLabeled(app, "login", "sms");
                AnalyzeAgent.flush(app);
                assertTrue(System.currentTimeMillis() - start < 5000);
            } finally {
                // Restores the host before the silent socket closes, so pending events go to the
                // usual server.
                SdkConfig.hosts[SdkConfig.woIndex] = host;
            }
        }
        // After the silent connection closes, the queued events still reach StatsServer and their
        // records are removed.
        waitFor("records removed", () -> !StatsServer.collected().isEmpty() && MessageBodyRecordUtil.getAll(app).isEmpty());
    }

    @Test
    public void eventsAreKeptWhileOfflineAndSentLater() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how offline is simulated here.
        shadowOf(cm).setActiveNetworkInfo(null);
        AnalyzeAgent.logLabeled(app, "a", "1");
        AnalyzeAgent.flush(app);
        // While offline, the store is expected to hold exactly two records, and nothing may be
        // collected.
        waitFor("kept", () -> MessageBodyRecordUtil.getAll(app).size() == 2);
        assertTrue(StatsServer.collected().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(wifi);
        // With WiFi back, a plain flush sends what was kept. The label "1" shows it is the event
        // logged while offline.
        AnalyzeAgent.flush(app);
        waitFor("sent", () -> !StatsServer.collected().isEmpty());
        assertEquals("1", StatsServer.collected().get(0).getJSONObject(Keys.BODY)
                .getJSONArray(Keys.EVENT_TAG_LABEL).getJSONObject(0).getString(Keys.LABEL));
        waitFor("records removed", () -> MessageBodyRecordUtil.getAll(app).isEmpty());
    }

    @Test
    public void loginFeedbackSettlesStateExceptForSkippedSources() throws Exception {
        FlagState.setEnabled(true);
        // With NetworkManager disabled, no login is under way, so reportLogin must leave the flag
        // untouched.
        NetworkManager.enabled = false;
        OpenApiFeedback.reportLogin(app, false, -10256103, null);
        assertTrue("no login under way: nothing happens", FlagState.isEnabled());

        NetworkManager.enabled = true;
        // Setting a start time together with enabled marks a login as under way.
        NetworkManager.startTime = new Date();
        NetworkManager.loginSource = 10;
        OpenApiFeedback.reportLogin(app, false, -10256103, null);
        // Drains the main looper and waits briefly, so any posted feedback would already have run
        // before the test checks that it did not.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertTrue("source 10 sends no feedback", FlagState.isEnabled());

        // Two saved accounts, with g1 as current. Feedback from a source that is not skipped
        // should remove only the current account, so g2 survives.
        app.getSharedPreferences(SdkConfig.prefsName, 0).edit().putString("currentGuid", "g1")
                .putStringSet("guids", new HashSet<>(List.of("g1", "g2"))).commit();
        NetworkManager.loginSource = 33;
        OpenApiFeedback.reportLogin(app, false, -10256103, null);
        // Feedback runs in the background and clears the flag when it does.
        waitFor("feedback ran", () -> !FlagState.isEnabled());
        waitFor("current account removed", () -> ConfigStore.getCurrentAccount(app) == null);
        assertNull(ConfigStore.getAccountByGuid(app, "g1"));
        assertEquals("g2", ConfigStore.getAccountByGuid(app, "g2").getGuid());
        // NetworkManager's fields are static, so it is disabled again for later tests.
        NetworkManager.enabled = false;
    }

    @Test
    public void resultsAreDeliveredWithTheirErrorTexts() {
        // Holds the code, message and detail from the last callback.
        final String[] got = new String[3];
        LoginController controller = new LoginController(new ResultCallback() {
            @Override
            public void onResult(int code, String message, String detail) {
                got[0] = String.valueOf(code);
                got[1] = message;
                got[2] = detail;
            }
        });
        // A known error code is turned into its message text, and the extra string arrives
        // unchanged as the detail.
        new LookupMessageDispatcher(controller, -10801603, "sms").run();
        assertEquals("应用程序禁止发送短信", got[1]);
        assertEquals("sms", got[2]);
        // Code 12345 has no text here, so the message delivered is empty rather than null.
        new LookupMessageRelay(controller, 12345, null).run();
        assertEquals("", got[1]);
    }

    @Test
    public void idsAreThirtyTwoCharacters() {
        // Worked case: with app id 991, the session id is 32 characters long, starts with And and
        // contains 991.
        AppConfig.setAppId("991");
        String session = IdGenerator.generateSessionId();
        assertEquals(32, session.length());
        assertTrue(session, session.startsWith("And") && session.contains("991"));
        // A 40-character app id cannot fit into 32 characters, so it is cut from the front. Its
        // last ten characters therefore end the id.
        AppConfig.setAppId("0123456789012345678901234567890123456789");
        String cut = IdGenerator.generateSessionId();
        assertEquals(32, cut.length());
        assertTrue("cut from the front", cut.endsWith("0123456789"));
        String device = IdGenerator.generateDeviceId(app);
        assertEquals(32, device.length());
        assertTrue(device.startsWith("A"));
        // The app id is static, so it is set back to null for later tests.
        AppConfig.setAppId(null);
    }

    @Test
    public void debugLogIsWrittenWhenSwitchedOnByFolder() throws Exception {
        // The switch is the path snda/woa2show.log on external storage, and log output goes to
        // snda/log/woa.log.
        File ext = android.os.Environment.getExternalStorageDirectory();
        File sw = new File(ext, "snda/woa2show.log");
        File log = new File(ext, "snda/log/woa.log");
        log.delete();
        // With showLog off and no switch present, logging writes nothing.
        Logger.showLog = false;
        Logger.info("T", "hidden");
        assertFalse(log.exists());
        // mkdirs creates the switch as a directory; only the path's existence matters when
        // initLogging runs.
        sw.mkdirs();
        AppConfig.initLogging(app);
        Logger.info("T", "shown");
        assertTrue(log.exists());
        // showLog is static, so it is turned off and the switch removed, which keeps later tests
        // from logging to the file.
        Logger.showLog = false;
        sw.delete();
    }
}
