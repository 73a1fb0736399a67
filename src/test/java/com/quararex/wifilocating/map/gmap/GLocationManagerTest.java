/*
 * Tests the overseas location manager under the FixedGeocoder shadow, which answers address
 * lookups from the Address objects a test queues in answer. One test reads the address, city and
 * latitude handed to the startLocating callback. The other shows that locateForAccessPoint stores
 * a fix for upload only when the bssid is the connected AP's.
 */
package com.quararex.wifilocating.map.gmap;

import static com.quararex.wifilocating.map.gmap.MapTestSupport.address;
import static com.quararex.wifilocating.map.gmap.MapTestSupport.fix;
import static com.quararex.wifilocating.map.gmap.MapTestSupport.overseaMapManager;
import static com.quararex.wifilocating.map.SharedMapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTestSupport.FixedGeocoder.class)
public class GLocationManagerTest {

    @Test
    public void oneFixWithItsAddressReachesTheCaller() throws Exception {
        MapManager manager = overseaMapManager();
        // The queued address sits at 51.5034, -0.1276, slightly off the fix at 51.5033, -0.1275.
        // The expected lati "51.5034" therefore shows the reported latitude is the address's, not
        // the fix's.
        MapTestSupport.FixedGeocoder.answer.add(address("10 Downing St", "London", 51.5034, -0.1276));
        final HashMap[] result = new HashMap[1];
        // The value 99 means the callback has not run yet; after the fix the test expects code 0.
        final int[] code = {99};
        manager.gLocationManager.startLocating((r, c) -> {
            result[0] = r;
            code[0] = c;
        });
        fix(manager, 51.5033, -0.1275);
        waitFor(() -> code[0] != 99, 10);
        assertEquals(0, code[0]);
        assertEquals("10 Downing St", result[0].get("address"));
        assertEquals("London", result[0].get("city"));
        assertEquals("51.5034", result[0].get("lati"));
    }

    @Test
    public void connectedApPositionIsRecordedForUploadOnlyForThatAp() throws Exception {
        MapManager manager = overseaMapManager();
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration keeps the SSID wrapped in double quotes, so it is set that way here.
        config.SSID = "\"Home-Net\"";
        config.BSSID = "00:11:22:33:77:01";
        AccessPoint ap = new AccessPoint(RuntimeEnvironment.getApplication(), config);
        LocationHolder.getInstance().updateConnectedAccessPoint(ap, NetworkInfo.DetailedState.CONNECTED);

        manager.gLocationManager.locateForAccessPoint("00:11:22:33:77:99", "Other-Net");
        fix(manager, 52.52, 13.405);
        // Nothing is stored for a bssid that differs from the connected one, and the database
        // answers null rather than an empty map.
        assertNull(GlobalApplication.getInstance().getApDatabase().getUnreportedApLocations());

        manager.gLocationManager.locateForAccessPoint(ap.bssid, ap.ssid);
        // The six-decimal coordinates let the stored text be matched exactly by the contains
        // checks below.
        fix(manager, 52.520123, 13.405112);
        HashMap rows = GlobalApplication.getInstance().getApDatabase().getUnreportedApLocations();
        // The stored rows sit under the "aps" key and are checked through their string form.
        String aps = String.valueOf(rows.get("aps"));
        assertTrue(aps, aps.contains("00:11:22:33:77:01") && aps.contains("52.520123") && aps.contains("13.405112"));
    }
}
