/*
 * Tests StatsReporter against StatsServer. The start report sent when HomeActivity starts is
 * checked, including its MD5 hashcode. Reports the server does not accept are kept as JSON in a
 * file under /sdcard/.system named after the package and resent on the next start. Stored crash
 * files become error reports. send returns true only for an accepted reply, and saveRecord groups
 * records by type. setUp resets the server's static state and deletes the kept-records file, so
 * each test sees only its own reports.
 */
package com.quararex.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quararex.wifilocating.ui.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {
    private Context app;
    /**
     * File where the reporter keeps records the server did not accept, as one JSON object of
     * arrays.
     */
    private File store;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // StatsServer state is static, so a down flag or reports left by an earlier test would
        // otherwise carry over.
        StatsServer.down = false;
        StatsServer.clear();
        app = RuntimeEnvironment.getApplication();
        store = new File("/sdcard/.system/" + app.getPackageName());
        store.delete();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 s, then asserts the final value. It does not
        // run the main looper, so only work on other threads can make the condition true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void homeScreenStartSendsSignedStartReport() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("start report", () -> !StatsServer.received("Service.OnStart").isEmpty());
        JSONObject p = StatsServer.received("Service.OnStart").get(0);
        assertEquals(app.getPackageName(), p.getString("app"));
        assertEquals("Android", p.getString("os"));
        // the app's key and channel from the manifest
        assertEquals("wfl0001", p.getString("application_key"));
        assertEquals("official", p.getString("channel"));
        // Rebuilds the signed string in the same order: key, then time, then mac and device_id
        // only when the report has them. Without a device_id it reads
        // "application_key=wfl0001&time=T&mac=M", and its MD5 must equal hashcode.
        StringBuilder sign = new StringBuilder("application_key=wfl0001");
        sign.append("&time=").append(p.getString("time"));
        if (p.has("mac")) {
            sign.append("&mac=").append(p.getString("mac"));
        }
        if (p.has("device_id")) {
            sign.append("&device_id=").append(p.getString("device_id"));
        }
        assertEquals(Md5Util.md5(sign.toString()), p.getString("hashcode"));
        // Gives the reporter time to write the file had the report failed, so the absence check is
        // not made too early.
        Thread.sleep(300);
        assertFalse("an accepted report is not kept", store.exists());
    }

    @Test
    public void unsentStartReportIsKeptAndResentOnNextStart() throws Exception {
        // While the server refuses, the start report is written to the file under the "Onstarts"
        // array.
        StatsServer.down = true;
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("record kept", () -> store.exists() && store.length() > 0);
        JSONObject kept = new JSONObject(EventFileStore.readFile(store.getPath()));
        assertEquals(app.getPackageName(), kept.getJSONArray("Onstarts").getJSONObject(0).getString("app"));

        StatsServer.down = false;
        // A second start with the server up sends the kept records together as one
        // Service.SendPackage. A single Onstarts entry there is the record kept from the first
        // start.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("package resent", () -> !StatsServer.received("Service.SendPackage").isEmpty());
        JSONObject sent = StatsServer.received("Service.SendPackage").get(0);
        assertEquals(1, sent.getJSONArray("Onstarts").length());
        waitFor("store removed after an accepted resend", () -> !store.exists());
    }

    @Test
    public void storedCrashReportIsSentOrKeptAsError() throws Exception {
        // A crash file in the app's files directory, named crash-<digits>.cr and written as
        // Properties lines; the error_content sent must carry those lines.
        Properties crash = new Properties();
        crash.put("EXEPTION", "boom");
        crash.put("STACK_TRACE", "java.lang.IllegalStateException: boom");
        try (FileOutputStream out = app.openFileOutput("crash-20240101120000.cr", Context.MODE_PRIVATE)) {
            crash.store(out, "");
        }
        StatsReporter reporter = new StatsReporter(app);
        // Error reports need both enableErrorReport and a stored crash file; the next test covers
        // each one missing.
        reporter.enableErrorReport();
        reporter.startUploads();
        waitFor("error report", () -> !StatsServer.received("Service.ErrorReport").isEmpty());
        String content = StatsServer.received("Service.ErrorReport").get(0).getString("error_content");
        assertTrue(content, content.contains("STACK_TRACE=java.lang.IllegalStateException") && content.contains("EXEPTION=boom"));

        StatsServer.down = true;
        StatsServer.clear();
        // run() rather than start() sends on this thread, so the kept file can be read right
        // after. With the server down, the error lands under "Service.Errors".
        new ErrorReportThread(reporter).run();
        JSONObject kept = new JSONObject(EventFileStore.readFile(store.getPath()));
        assertTrue(kept.getJSONArray("Service.Errors").getJSONObject(0).getString("error_content").contains("boom"));
        // Deletes the crash file so later tests in this JVM do not pick it up.
        new File(app.getFilesDir(), "crash-20240101120000.cr").delete();
    }

    @Test
    public void noErrorReportWithoutStoredCrashOrWhenNotEnabled() throws Exception {
        // First half: error reports enabled but no crash file. Second half: a crash file present
        // but a new reporter that was never enabled.
        StatsReporter reporter = new StatsReporter(app);
        reporter.enableErrorReport();
        reporter.startUploads();
        waitFor("start report", () -> !StatsServer.received("Service.OnStart").isEmpty());
        assertTrue(StatsServer.received("Service.ErrorReport").isEmpty());

        try (FileOutputStream out = app.openFileOutput("crash-20240101120001.cr", Context.MODE_PRIVATE)) {
            out.write("STACK_TRACE=x\n".getBytes());
        }
        StatsServer.clear();
        new StatsReporter(app).startUploads();
        waitFor("start report", () -> !StatsServer.received("Service.OnStart").isEmpty());
        // Leaves time for an error report that might follow the start report before checking there
        // is none.
        Thread.sleep(300);
        assertTrue(StatsServer.received("Service.ErrorReport").isEmpty());
        new File(app.getFilesDir(), "crash-20240101120001.cr").delete();
    }

    @Test
    public void sendCountsOnlyAnAcceptedReply() throws Exception {
        JSONObject param = new JSONObject().put("app", "x");
        // Accepted: the body is built for the same API it is posted to.
        assertTrue(StatsReporter.send("Service.CustomEvent", StatsReporter.postParam("Service.CustomEvent", param)));
        assertFalse("page refuses another API",
                StatsReporter.send("Service.CustomEvent", StatsReporter.postParam("Service.OnStart", param)));
        StatsServer.down = true;
        assertFalse("no answer", StatsReporter.send("Service.CustomEvent", StatsReporter.postParam("Service.CustomEvent", param)));
        List<JSONObject> got = StatsServer.received("Service.CustomEvent");
        // Only the first, accepted call is recorded by the server; the refused and unanswered ones
        // are not.
        assertEquals(1, got.size());
    }

    @Test
    public void savedRecordsAreGroupedByType() throws Exception {
        StatsReporter reporter = new StatsReporter(app);
        // Types 0, 1 and 2 go to Onstarts, CustomEvents and Service.Errors. Records of one type
        // are appended in call order, so Onstarts holds n=1 then n=4. The file is read right
        // after, so saveRecord has written by the time it returns.
        reporter.saveRecord(0, new JSONObject().put("n", 1));
        reporter.saveRecord(1, new JSONObject().put("n", 2));
        reporter.saveRecord(2, new JSONObject().put("n", 3));
        reporter.saveRecord(0, new JSONObject().put("n", 4));
        JSONObject kept = new JSONObject(EventFileStore.readFile(store.getPath()));
        assertEquals(2, kept.getJSONArray("Onstarts").length());
        assertEquals(4, kept.getJSONArray("Onstarts").getJSONObject(1).getInt("n"));
        assertEquals(2, kept.getJSONArray("CustomEvents").getJSONObject(0).getInt("n"));
        assertNotNull(kept.getJSONArray("Service.Errors").getJSONObject(0));
    }
}
