/*
 * Drives the nearby-hotspot map screen end to end on Robolectric against the test server, with
 * geographic records stored first and the open or secured state of each AP uploaded through the
 * app's own client. The main test follows one session: the activity waits for a location, a
 * simulated fix ends the query and draws markers, taps on the map open and close the info dialog,
 * and showNearby runs the whole cycle again. The other two tests check that a marker tap still
 * resolves to the right AP after removeFirst, and that a missing fix ends in the locating-failed
 * state with a toast.
 */
package com.quararex.wifilocating.map.gmap;

import static com.quararex.wifilocating.map.gmap.MapTestSupport.fix;
import static com.quararex.wifilocating.map.gmap.MapTestSupport.overseaMapManager;
import static com.quararex.wifilocating.map.gmap.MapTestSupport.storeRecord;
import static com.quararex.wifilocating.map.SharedMapTestSupport.rows;
import static com.quararex.wifilocating.map.SharedMapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.netutil.SignUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapNearAPActivityTest {

    /**
     * Casts the view to TextView, so an id that belongs to another kind of view throws
     * ClassCastException.
     */
    private static String text(MapNearAPActivity map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString().trim();
    }

    /**
     * Taps the map four pixels above its centre, where the device's own position is drawn once the
     * map is centred on a fix.
     */
    private static void tapCentre(MapView view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f - 4;
        long t = SystemClock.uptimeMillis();
        // The DOWN and UP events share one start time and position and are 50 ms apart, so the
        // view treats them as a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }


    @Test
    public void mapTabLocatesShowsNearbyApsOpensTheirInfoAndQueriesAgain() throws Exception {
        // Starts the server, sets a network operator, rebuilds the MapManager singleton with
        // network location on and clears the geocoder's answers.
        MapManager manager = overseaMapManager();
        // The first two records lie within a few hundred metres of the fix used below, and the
        // third is about 400 km away; the count asserted after the fix expects only the first two.
        storeRecord("Cafe-Lumiere", "00:11:22:33:44:01", 48.8566, 2.3522, "Cafe Lumiere", "1 Rue de Rivoli");
        storeRecord("Hotel-Nord", "00:11:22:33:44:02", 48.8600, 2.3500, "Hotel Nord", "9 Rue du Nord");
        storeRecord("Far-Away", "00:11:22:33:44:03", 45.7640, 4.8357, "Lyon Shop", "2 Place Bellecour");
        // The networks a phone saw and uploaded: Cafe-Lumiere is open.
        String seen = "[{\"bssid\":\"00:11:22:33:44:01\",\"capabil\":\"[ESS]\"},"
                + "{\"bssid\":\"00:11:22:33:44:02\",\"capabil\":\"[WPA2-PSK-CCMP][ESS]\"}]";
        // The upload is signed over the same list string, and it records Cafe-Lumiere as open
        // ([ESS] only) and Hotel-Nord as WPA2, which decides which marker type each one gets.
        HashMap<String, String> upload = new HashMap<String, String>();
        upload.put("list", seen);
        upload.put("sign", SignUtil.signString(seen));
        assertTrue(ApiClient.isSuccessResponse(ApiClient.postRequest("http://api1.service.example/app2/upaps.php", upload)));

        // The intent that the home screen's map tab holds: the Google flavour in oversea mode.
        MapNearAPActivity map = (MapNearAPActivity) Robolectric
                .buildActivity(MapNearAPActivity.class, manager.createMapIntent(RuntimeEnvironment.getApplication()))
                .setup().get();
        // Runs the tasks queued during setup, so the message view already shows the locating text
        // before any fix arrives.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(map.getString(R.string.act_mapnearap_msg_locating), text(map, R.id.act_map_nearby_msg_text));

        // The fix falls exactly on Cafe-Lumiere's coordinates, so its marker ends up under the map
        // centre.
        fix(manager, 48.8566, 2.3522);
        // The state tracker reaches "end" only after the fix has come in and the nearby query has
        // finished; waitFor gives up at its limit of 10.
        waitFor(() -> map.stateTracker.matchesKeyword("end"), 10);
        assertEquals("2 Wi-Fi hotspots nearby", text(map, R.id.act_map_nearby_aptotal));
        MapView mapView = (MapView) map.findViewById(R.id.act_map_nearby_mapview);
        // the open AP's "free" marker and the other's "unlock" marker
        assertEquals(2, mapView.getOverlays().size());
        assertTrue(mapView.getOverlays().contains(map.overlaysByType.get("free")));

        // The marker under the device's position opens the info dialog; Back closes it.
        tapCentre(mapView);
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_nearby_dialog_window).getVisibility());
        String shown = rows((LinearLayout) map.findViewById(R.id.map_nearby_dialog_content));
        assertTrue(shown, shown.contains("SSID: Cafe-Lumiere"));
        assertTrue(shown, shown.contains("Owner: Cafe Lumiere"));
        assertTrue(shown, shown.contains("Address: 1 Rue de Rivoli"));
        assertTrue(shown, shown.contains("Site type: Café"));
        // A true result shows that Back was used to close the dialog, so the activity itself stays
        // open.
        assertTrue(map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, map.findViewById(R.id.map_nearby_dialog_window).getVisibility());

        // centerCurrent brings the map back to the device after it was moved away.
        mapView.getController().setCenter(new GeoPoint(0, 0));
        tapCentre(mapView);
        assertEquals(View.GONE, map.findViewById(R.id.map_nearby_dialog_window).getVisibility());
        // centerCurrent is a click handler, so a null view is passed; it moves the map back to the
        // last fix, and the next centre tap hits the Cafe marker again.
        map.centerCurrent(null);
        tapCentre(mapView);
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_nearby_dialog_window).getVisibility());
        map.hideDialog(null);

        // showNearby locates and queries again and finds the AP stored meanwhile.
        storeRecord("Bakery", "00:11:22:33:44:04", 48.8570, 2.3530, "Bakery", "3 Rue de Rivoli");
        // showNearby puts the tracker back to "locating" and waits for a new fix before it
        // queries, so the Bakery record stored a moment earlier shows up in the new count.
        map.showNearby(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.stateTracker.matchesKeyword("locating"));
        fix(manager, 48.8567, 2.3523);
        waitFor(() -> map.stateTracker.matchesKeyword("end"), 10);
        assertEquals("3 Wi-Fi hotspots nearby", text(map, R.id.act_map_nearby_aptotal));

        map.btnBack(null);
        assertTrue(map.isFinishing());
    }

    @Test
    public void aMarkerLeftAfterRemoveFirstOpensItsOwnAp() throws Exception {
        // Each item is read from its JSON lati and longi fields, and the tap callback receives the
        // JSON of the tapped item.
        NearApOverlay overlay = new NearApOverlay(RuntimeEnvironment.getApplication().getDrawable(R.drawable.ic_map_wifi_free));
        List<JSONObject> tapped = new ArrayList<JSONObject>();
        overlay.setTapCallback((json, i) -> tapped.add(json));
        overlay.addJsonItems(Arrays.asList(new JSONObject("{ssid:A,lati:48.1,longi:2.1}"), new JSONObject("{ssid:B,lati:48.2,longi:2.2}")));
        // After A is removed, index 0 must resolve against the current items, giving B rather than
        // the A that was added first.
        overlay.removeFirst();
        overlay.onTap(0);
        assertEquals("B", tapped.get(0).getString("ssid"));
    }

    @Test
    public void noFixRetriesOnceAfterTwentySecondsThenReportsLocatingFailed() throws Exception {
        MapManager manager = overseaMapManager();
        // No fix is ever simulated in this test, so the location request can only time out.
        MapNearAPActivity map = (MapNearAPActivity) Robolectric
                .buildActivity(MapNearAPActivity.class, manager.createMapIntent(RuntimeEnvironment.getApplication()))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // retryCount reaching 2 marks the second locating attempt, and the tracker is still in
        // "locating" at that point.
        waitFor(() -> map.retryCount == 2, 25);
        assertTrue(map.stateTracker.matchesKeyword("locating"));
        // The state after the retry also fails is "locErr", which writes the failure text into the
        // total view and shows the failure toast.
        waitFor(() -> map.stateTracker.matchesKeyword("locErr"), 25);
        assertEquals(map.getString(R.string.act_mapnearap_locating_failed), text(map, R.id.act_map_nearby_aptotal));
        assertEquals(map.getString(R.string.act_mapnearap_toast_locating_failed), ShadowToast.getTextOfLatestToast());
    }
}
