/*
 * Tests the mainland nearby-AP map screen. On creation it starts locating, then queries the stored
 * APs around the fix and draws them as markers. A marker tap opens that AP's dialog. The screen
 * hands off to the nearby list and the keyword search screens, whose answers come back through
 * returnTo. Each test builds the screen from MapManager.createMapIntent with an
 * ActivityController, so it can pause, resume or destroy it. Progress is read from statusTracker
 * keywords such as "locating", "queryEnd", "end", "locErr" and "poiErr". The last tests check that
 * a destroyed screen ignores later fixes, and that locating times out with a message and a banner
 * that can be closed.
 */
package com.quararex.wifilocating.map.bmap;

import static com.quararex.wifilocating.map.bmap.BmapTestSupport.fix;
import static com.quararex.wifilocating.map.bmap.BmapTestSupport.mainlandMapManager;
import static com.quararex.wifilocating.map.SharedMapTestSupport.rows;
import static com.quararex.wifilocating.map.bmap.BmapTestSupport.storeRecord;
import static com.quararex.wifilocating.map.bmap.BmapTestSupport.tap;
import static com.quararex.wifilocating.map.SharedMapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.ui.activity.support.PoiOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapNearAPActivityTest {

    /**
     * Reads the text of the result banner, for example "2 Wi-Fi hotspots nearby".
     */
    private static String result(MapNearAPActivity map) {
        return ((TextView) map.findViewById(R.id.act_map_nearby_msg_result)).getText().toString();
    }

    /** Hands a started screen's answer back to the map, as Android does when it returns. */
    private static void returnTo(ActivityController<MapNearAPActivity> controller, Activity child) {
        // Takes the start the map recorded earlier, which the test only peeked at. The screen is
        // paused before the result is delivered and resumed afterwards, so the result is handled
        // between pause and resume with the child's result code and intent as it set them.
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        ShadowActivity c = shadowOf(child);
        controller.pause();
        shadowOf(controller.get()).receiveResult(started.intent, c.getResultCode(), c.getResultIntent());
        controller.resume();
    }

    @Test
    public void mapTabLocatesShowsApsOpensTheirInfoAndTheNearbyListMovesToAnAp() throws Exception {
        MapManager manager = mainlandMapManager();
        storeRecord("Cafe-ZGC", "00:22:33:44:55:01", 39.9837, 116.3164, "Cafe ZGC", "中关村大街1号");
        storeRecord("Books-ZGC", "00:22:33:44:55:02", 39.9850, 116.3190, "Books ZGC", "中关村大街9号");

        // For the mainland manager, createMapIntent targets MapNearAPActivity.
        Intent intent = manager.createMapIntent(RuntimeEnvironment.getApplication());
        assertEquals(MapNearAPActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MapNearAPActivity> controller = Robolectric.buildActivity(MapNearAPActivity.class, intent).setup();
        MapNearAPActivity map = controller.get();
        // The state is already "locating" right after setup, before any fix is fed.
        assertTrue(map.statusTracker.matchesKeyword("locating"));

        // The fix is at Cafe-ZGC's position. Both stored records lie close by, so the banner
        // counts 2.
        fix(39.9837, 116.3164);
        waitFor(() -> map.statusTracker.matchesKeyword("end"), 10);
        assertEquals("2 Wi-Fi hotspots nearby", result(map));
        // the query readied the device's dhid first
        assertTrue(GlobalApplication.getInstance().getPreferenceStore().hasDhid());
        MapView mapView = (MapView) map.findViewById(R.id.act_map_nearby_mapview);
        // the "unlock" markers and the user's position
        assertEquals(2, mapView.getOverlays().size());

        // A marker tap opens its AP's dialog; Back closes it.
        tap(mapView, 39.9837, 116.3164);
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_nearby_dialog_window).getVisibility());
        String shown = rows((LinearLayout) map.findViewById(R.id.map_nearby_dialog_content));
        assertTrue(shown, shown.contains("SSID: Cafe-ZGC"));
        assertTrue(shown, shown.contains("Owner: Cafe ZGC"));
        assertTrue(shown, shown.contains("Site type: Café"));
        // onKeyDown returns true because Back is used to close the dialog.
        assertTrue(map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, map.findViewById(R.id.map_nearby_dialog_window).getVisibility());

        // A refresh's query leaves the markers shown on the map to the main thread.
        PoiOverlay unlock = (PoiOverlay) map.overlayMap.get("unlock");
        map.btnRefresh(null);
        // Polls with plain sleeps, up to 200 × 50 ms = 10 seconds, and stops at "queryEnd". The
        // overlay is therefore checked right after the query, before the screen reaches "end".
        for (int i = 0; i < 200 && !map.statusTracker.matchesKeyword("queryEnd"); i++) {
            Thread.sleep(50);
        }
        assertEquals(2, unlock.size());
        waitFor(() -> map.statusTracker.matchesKeyword("end"), 10);

        // The list shows both APs; picking the second one centres the map on it and labels it.
        map.btnSwitchmode(null);
        // Peeking leaves the start in the queue, so returnTo can still take it later with
        // getNextStartedActivityForResult.
        Intent listIntent = shadowOf(map).peekNextStartedActivityForResult().intent;
        BusinessNearbyActivity list = Robolectric.buildActivity(BusinessNearbyActivity.class, listIntent).setup().get();
        ListView listView = list.getListView();
        assertEquals(2, listView.getAdapter().getCount());
        // Clicking row 1 makes the list finish with RESULT_OK, clkNo 1 and curNo -1.
        shadowOf(listView).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("clkNo", 0));
        assertEquals(-1, shadowOf(list).getResultIntent().getIntExtra("curNo", 0));
        returnTo(controller, list);
        // The map adds the selected overlay after the result is handled, so the test waits for it
        // to appear among the map's overlays.
        waitFor(() -> map.selectedOverlay != null && mapView.getOverlays().contains(map.selectedOverlay), 10);
        // The centre is Books-ZGC at 39.9850, 116.3190, which in microdegrees is 39985000 and
        // 116319000; a tolerance of 1 allows for rounding.
        assertEquals(39985000, mapView.getMapCenter().getLatitudeE6(), 1);
        assertEquals(116319000, mapView.getMapCenter().getLongitudeE6(), 1);
    }

    @Test
    public void keywordSearchMovesTheMapToThePickedPlaceAndAnUnknownPlaceFails() throws Exception {
        MapManager manager = mainlandMapManager();
        storeRecord("Bund-Wifi", "00:22:33:44:66:01", 31.2401, 121.4901, "Bund Bar", "中山东一路2号");
        ActivityController<MapNearAPActivity> controller = Robolectric.buildActivity(MapNearAPActivity.class,
                manager.createMapIntent(RuntimeEnvironment.getApplication())).setup();
        MapNearAPActivity map = controller.get();

        // The search screen is started for a result and built from the recorded intent.
        map.btnSearchkey(null);
        Intent searchIntent = shadowOf(map).peekNextStartedActivityForResult().intent;
        MapKeySearchActivity search = Robolectric.buildActivity(MapKeySearchActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.act_map_keysearch_input)).setText("外滩");
        // Idling the main looper lets the suggestion list update for the typed text.
        shadowOf(Looper.getMainLooper()).idle();
        ListView suggestions = (ListView) search.findViewById(R.id.act_map_keysearch_list);
        assertEquals(1, suggestions.getAdapter().getCount());
        shadowOf(suggestions).performItemClick(0);
        // Picking the single suggestion sets the result extras city "上海市" and addr "外滩".
        assertEquals("上海市", shadowOf(search).getResultIntent().getStringExtra("city"));
        assertEquals("外滩", shadowOf(search).getResultIntent().getStringExtra("addr"));
        returnTo(controller, search);
        waitFor(() -> map.statusTracker.matchesKeyword("end"), 10);
        // Bund-Wifi is the only stored AP near the searched place, so the banner counts 1.
        assertEquals("1 Wi-Fi hotspots nearby", result(map));
        MapView mapView = (MapView) map.findViewById(R.id.act_map_nearby_mapview);
        // 31240000 is 31.24 degrees, the searched place. The AP itself at 31.2401 would be
        // 31240100, so the map is centred on the place and not on the AP.
        assertEquals(31240000, mapView.getMapCenter().getLatitudeE6(), 1);

        // A typed word that names no place ends the search with a message.
        map.btnSearchkey(null);
        // A new search screen is built from the second recorded start.
        search = Robolectric.buildActivity(MapKeySearchActivity.class,
                shadowOf(map).peekNextStartedActivityForResult().intent).setup().get();
        ((EditText) search.findViewById(R.id.act_map_keysearch_input)).setText("Atlantis");
        // Searching the typed word directly, without picking a suggestion, returns a result the
        // map cannot resolve.
        search.btnSearch(null);
        returnTo(controller, search);
        // Idling runs the map's handling of the returned search, which sets "poiErr" and shows the
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.statusTracker.matchesKeyword("poiErr"));
        assertEquals(map.getString(R.string.act_mapnearap_query_keysearch_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScreenClosedWhileLocatingHearsNoLaterFix() throws Exception {
        MapManager manager = mainlandMapManager();
        ActivityController<MapNearAPActivity> controller = Robolectric.buildActivity(MapNearAPActivity.class,
                manager.createMapIntent(RuntimeEnvironment.getApplication())).setup();
        // The screen is destroyed before the engine starts and a fix arrives. Its state is still
        // "locating" afterwards, so the destroyed screen handled no fix.
        controller.pause().stop().destroy();
        manager.engine.start();
        fix(39.9837, 116.3164);
        assertTrue(controller.get().statusTracker.matchesKeyword("locating"));
    }

    @Test
    public void noFixInTwentySecondsReportsLocatingFailedAndTheBannerCanBeClosed() throws Exception {
        MapManager manager = mainlandMapManager();
        MapNearAPActivity map = Robolectric.buildActivity(MapNearAPActivity.class,
                manager.createMapIntent(RuntimeEnvironment.getApplication())).setup().get();
        // No fix is fed. The limit of 25 covers the twenty seconds after which locating is
        // reported as failed.
        waitFor(() -> map.statusTracker.matchesKeyword("locErr"), 25);
        assertEquals(map.getString(R.string.act_mapnearap_locating_failed), result(map));
        assertEquals(map.getString(R.string.act_mapnearap_toast_locating_failed), ShadowToast.getTextOfLatestToast());

        // The banner's close button closes the banner.
        map.adCloseButton.performClick();
        assertEquals(View.GONE, map.adContainer.getVisibility());
    }
}
