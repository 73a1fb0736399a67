/*
 * Tests the mainland location engine reached through manager.engine. startLocating reports one fix
 * to an ApResultListener with address, city, latitude as text and a JSON string of nearby places.
 * locateForAccessPoint stores a fix among the AP database's unreported locations only when the AP
 * is the one LocationHolder reports as connected. Each fix is injected with fix after the request
 * has been made.
 */
package com.quararex.wifilocating.map.bmap;

import static com.quararex.wifilocating.map.bmap.BmapTestSupport.fix;
import static com.quararex.wifilocating.map.bmap.BmapTestSupport.mainlandMapManager;
import static com.quararex.wifilocating.map.SharedMapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.map.ApResultListener;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class MapLocatorTest {

    @Test
    public void oneFixIsReportedWithItsAddressCityAndNearbyPlaces() throws Exception {
        MapManager manager = mainlandMapManager();
        // The one-element arrays let the anonymous listener hand its results to the test thread.
        // The value 99 means the callback has not run yet, so waitFor can tell when it did; the
        // test then expects code 0.
        final HashMap[] got = new HashMap[1];
        final int[] code = { 99 };
        manager.engine.startLocating(new ApResultListener() {
            @Override
            public void onQueryResult(HashMap results, int c) {
                got[0] = results;
                code[0] = c;
            }
        });
        fix(39.9087, 116.3975);
        waitFor(() -> code[0] != 99, 5);
        assertEquals(0, code[0]);
        assertEquals("北京市东城区东长安街", got[0].get("address"));
        assertEquals("北京市", got[0].get("city"));
        // The latitude comes back as the string "39.9087", so it is compared as text.
        assertEquals("39.9087", got[0].get("lati"));
        // poiList is a JSON array held as a string, and the owner of its first entry is expected
        // to be "天安门".
        JSONArray pois = new JSONArray((String) got[0].get("poiList"));
        assertEquals("天安门", pois.getJSONObject(0).getString("owner"));
    }

    @Test
    public void connectedApsPositionIsRecordedOnlyWhileItIsStillConnected() throws Exception {
        MapManager manager = mainlandMapManager();
        ScanResult sr = ShadowScanResult.newInstance("Home-AP", "00:22:33:44:88:01", "[WPA2-PSK]", -50, 2412);
        AccessPoint ap = new AccessPoint(RuntimeEnvironment.getApplication(), sr);
        // Marks Home-AP as the connected AP in LocationHolder. The engine checks against this when
        // deciding whether to store the fix below.
        LocationHolder.getInstance().updateConnectedAccessPoint(ap, NetworkInfo.DetailedState.CONNECTED);

        manager.engine.locateForAccessPoint("00:22:33:44:88:01", "Home-AP");
        fix(39.9087, 116.3975);
        HashMap stored = GlobalApplication.getInstance().getApDatabase().getUnreportedApLocations();
        assertTrue(String.valueOf(stored), String.valueOf(stored).contains("00:22:33:44:88:01"));

        // A fix for an AP that is no longer the connected one is not recorded.
        manager.engine.locateForAccessPoint("00:22:33:44:88:02", "Old-AP");
        fix(39.9100, 116.4000);
        stored = GlobalApplication.getInstance().getApDatabase().getUnreportedApLocations();
        // This checks only that 88:02 is absent, because the earlier 88:01 entry can still be in
        // the map.
        assertTrue(String.valueOf(stored), !String.valueOf(stored).contains("00:22:33:44:88:02"));
    }
}
