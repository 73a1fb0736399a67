/*
 * Calls the app's own client code against StandInServer and CoreServer. The tests cover the device
 * id from initDevice and its copy in an encrypted id file, the dropping of an id file written on
 * another device, sharing a Wi-Fi key and looking it up until it is reported invalid, crash-file
 * and feedback uploads, and a request with no answer. External storage is set as mounted where the
 * id file must be written, and preferences are cleared to force the id to be read back from that
 * file.
 */
package com.quararex.wifilocating.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.model.ApInfo;
import com.quararex.wifilocating.model.ApRecord;
import com.quararex.wifilocating.netutil.AesCipher;
import com.quararex.wifilocating.netutil.AppConstants;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.CoreServer;
import standin.StandInServer;

/** The app's calls to its servers (device ids, shared keys, crash files, feedback), against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a scan result with a WPA2-PSK capability string and wraps it as the app's
     * AccessPoint.
     */
    private static AccessPoint accessPoint(String ssid, String bssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return new AccessPoint(RuntimeEnvironment.getApplication(), r);
    }

    @Test
    public void theDeviceIdFromInitIsKeptInThePrefsAndTheIdFile() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String dhid = DeviceApi.initDevice();
        assertTrue(dhid.startsWith("dh"));
        // A second initDevice returns the same id.
        assertEquals(dhid, DeviceApi.initDevice());
        GlobalPreferenceManager store = GlobalApplication.getInstance().getPreferenceStore();
        store.setDhid(dhid);
        assertTrue(store.hasDhid());

        // With the preferences cleared, getDhid still returns the id, read back from the id file.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        assertEquals(dhid, store.getDhid());
    }

    @Test
    public void anIdFileWrittenOnAnotherDeviceIsDroppedAndItsIdsAreNotUsed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(AppConstants.externalDir).mkdirs();
        FileWriter w = new FileWriter(AppConstants.userInfoFile);
        // The encrypted line holds comma-separated ids and a device id other than this device's.
        w.write(AesCipher.getInstance().encrypt("dh7,uh7,,356938035643809"));
        w.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // Preferences are empty, so the store must fall back to the file. It returns "" and
        // deletes the file instead of using its ids.
        assertEquals("", GlobalApplication.getInstance().getPreferenceStore().getDhid());
        assertFalse(new File(AppConstants.userInfoFile).exists());
    }

    @Test
    public void aSharedKeyIsFoundOnlineUntilItIsReportedAsFailing() {
        ApInfo info = new ApInfo();
        // Non-ASCII ssid and password check that both survive the round trip through the server.
        info.setSsid("咖啡店");
        info.setBssid("00:ee:00:00:00:01");
        info.setPassword("密码pass123");
        info.setType("2");
        info.setSeclvl("2");
        assertTrue(ApiClient.isSuccessResponse(ApiClient.shareApInfo(info, "a")));

        ArrayList<AccessPoint> aps = new ArrayList<AccessPoint>();
        aps.add(accessPoint("咖啡店", "00:ee:00:00:00:01"));
        ApInfoStore store = GlobalApplication.getInstance().getApInfoStore();
        // Lookup by the scanned access points finds the shared record with its password.
        List found = store.fetchApInfoResult(aps).items;
        assertEquals(1, found.size());
        assertEquals("密码pass123", ((ApRecord) found.get(0)).getPassword());
        assertEquals(1, store.findApInfoBySsids(new String[] {"咖啡店"}, "ok").size());

        // Once reported as failing, the same lookup returns no items.
        assertTrue(ApiClient.reportInvalidApInfo("00:ee:00:00:00:01"));
        assertTrue(store.fetchApInfoResult(aps).items.isEmpty());
    }

    @Test
    public void crashFilesAndFeedbackReachTheServer() throws Exception {
        File crash = new File(app.getFilesDir(), "crash-20260101000000.cr");
        FileWriter w = new FileWriter(crash);
        w.write("EXEPTION=java.lang.IllegalStateException\n");
        w.close();
        assertTrue(ApiClient.uploadCrashLog(crash));
        // The server keeps requests from earlier tests, so the last entry is the one from this
        // call.
        List<java.util.Map<String, String>> got = CoreServer.received("/app2/upcrash.php");
        assertTrue(got.get(got.size() - 1).get("body").contains("IllegalStateException"));

        assertTrue(ApiClient.submitFeedback("the map is empty", "555-0100"));
        got = CoreServer.received("/app2/feedback.php");
        assertEquals("the map is empty", got.get(got.size() - 1).get("info"));
    }

    @Test
    public void aCallThatGetsNoAnswerIsNoSuccess() {
        // Posts to a path the server does not serve, with no parameters; the empty answer must not
        // count as success.
        assertFalse(ApiClient.isSuccessResponse(ApiClient.postRequest("http://api1.service.example/app2/nothing.php", null)));
    }
}
