/*
 * Tests the overseas AP detail screen under the FixedGeocoder shadow. With a stored record, the
 * screen shows the record's fields, passes them to the editor in an "addrinfo" JSON extra, and
 * shares a text through a chooser. For a long SSID, the shared text holds the SSID's first 27
 * characters followed by "...", with the address kept whole. Without a record, the screen waits
 * for a fix, builds the address from the looked-up address lines, and offers a further line as the
 * owner in the editor.
 */
package com.quararex.wifilocating.map.gmap;

import static com.quararex.wifilocating.map.gmap.MapTestSupport.address;
import static com.quararex.wifilocating.map.gmap.MapTestSupport.fix;
import static com.quararex.wifilocating.map.gmap.MapTestSupport.overseaMapManager;
import static com.quararex.wifilocating.map.gmap.MapTestSupport.storeRecord;
import static com.quararex.wifilocating.map.SharedMapTestSupport.rows;
import static com.quararex.wifilocating.map.SharedMapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.map.MapManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTestSupport.FixedGeocoder.class)
public class MapAPDetailActivityTest {

    private static MapAPDetailActivity open(String ssid, String bssid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapAPDetailActivity.class)
                .putExtra("bssid", bssid).putExtra("ssid", ssid);
        // Builds the detail screen with the bssid and ssid extras it reads, run through setup.
        return Robolectric.buildActivity(MapAPDetailActivity.class, intent).setup().get();
    }


    @Test
    public void storedRecordIsShownAndOpensTheEditorAndTheShareChooser() throws Exception {
        overseaMapManager();
        // The phone "0123" and the city "Paris" checked below are not among these arguments; the
        // test expects them from the stored record.
        storeRecord("Cafe-Detail", "00:11:22:33:55:01", 35.6895, 139.6917, "Cafe Detail", "5 Chome Shinjuku");
        MapAPDetailActivity d = open("Cafe-Detail", "00:11:22:33:55:01");
        waitFor(() -> d.findViewById(R.id.map_apdetail_dialog_window).getVisibility() == View.VISIBLE, 10);
        String shown = rows((LinearLayout) d.findViewById(R.id.map_apdetail_dialog_content));
        assertTrue(shown, shown.contains("SSID: Cafe-Detail"));
        assertTrue(shown, shown.contains("Site type: Café"));
        assertTrue(shown, shown.contains("Owner: Cafe Detail"));
        assertTrue(shown, shown.contains("Address: 5 Chome Shinjuku"));
        assertTrue(shown, shown.contains("Phone: 0123"));
        assertEquals(View.GONE, d.findViewById(R.id.act_map_apdetail_progressBar).getVisibility());

        d.findViewById(R.id.map_apdetail_btn_edit).performClick();
        Intent edit = shadowOf(d).getNextStartedActivity();
        assertEquals(MapAPAddressEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the record as JSON text, with the owner under the key "ower" and the
        // latitude as a number.
        JSONObject info = new JSONObject(edit.getStringExtra("addrinfo"));
        assertEquals("5 Chome Shinjuku", info.getString("address"));
        assertEquals("Cafe Detail", info.getString("ower"));
        assertEquals(35.6895, info.getDouble("lati"), 1e-9);
        assertEquals("Paris", info.getString("city"));

        d.findViewById(R.id.map_apdetail_btn_share).performClick();
        // Share starts an ACTION_CHOOSER whose wrapped intent carries the SSID and address in
        // EXTRA_TEXT.
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Cafe-Detail") && text.contains("5 Chome Shinjuku"));

        // A marker taken off the overlay is no longer tapped.
        d.hideDialog(null);
        // The first marker is removed from the overlay. A tap 100 microdegrees (0.0001 degrees)
        // north of the AP's point then returns false.
        d.currentOverlay.removeFirst();
        assertFalse(d.currentOverlay.onTap(new GeoPoint(d.geoPoint.getLatitudeE6() + 100, d.geoPoint.getLongitudeE6()), d.mapView));
    }

    @Test
    public void sharingWithALongSsidKeepsAShortAddressWhole() throws Exception {
        overseaMapManager();
        // a network name that is not text, shown as its 32 bytes in hex
        String ssid = "e4b8ade69687e7bd91e7bb9c2d2d2d2d2d2d2d2d2d2d2d2d2d2d2d2d2d2d2d2d";
        storeRecord(ssid, "00:11:22:33:55:03", 35.6895, 139.6917, "Cafe Hex", "5 Chome Shinjuku, Shinjuku City, Tokyo");
        MapAPDetailActivity d = open(ssid, "00:11:22:33:55:03");
        waitFor(() -> d.findViewById(R.id.map_apdetail_dialog_window).getVisibility() == View.VISIBLE, 10);
        d.findViewById(R.id.map_apdetail_btn_share).performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The expected SSID part is 27 characters plus "...", 30 in all, while the 38-character
        // address appears in full.
        assertTrue(text, text.contains(ssid.substring(0, 27) + "...") && text.contains("5 Chome Shinjuku, Shinjuku City, Tokyo"));
    }

    @Test
    public void withoutRecordTheDeviceIsLocatedAndItsAddressReachesTheEditor() throws Exception {
        MapManager manager = overseaMapManager();
        // Lines 0 and 1 make the address; line 2 is offered as the owner.
        Address found = address("London ", "London", 51.5007, -0.1246);
        found.setAddressLine(1, "7 Unknown Street");
        found.setAddressLine(2, "Parliament Cafe");
        MapTestSupport.FixedGeocoder.answer.add(found);
        MapAPDetailActivity d = open("Unknown-Net", "00:11:22:33:55:02");
        // This screen reports its progress through stateTracker, and the fix is fed only after
        // "locating" is reached.
        waitFor(() -> d.stateTracker.matchesKeyword("locating"), 10);
        fix(manager, 51.5007, -0.1246);
        waitFor(() -> d.findViewById(R.id.map_apdetail_dialog_window).getVisibility() == View.VISIBLE, 10);
        assertTrue(rows((LinearLayout) d.findViewById(R.id.map_apdetail_dialog_content)).contains("Address: London 7 Unknown Street"));

        d.findViewById(R.id.map_apdetail_btn_edit).performClick();
        Intent edit = shadowOf(d).getNextStartedActivity();
        MapAPAddressEditActivity editor = Robolectric.buildActivity(MapAPAddressEditActivity.class, edit).setup().get();
        // The editor stays open with the located address info, rather than finishing on start.
        assertFalse(editor.isFinishing());
        assertEquals("London 7 Unknown Street", ((EditText) editor.findViewById(R.id.act_map_apaddress_addr)).getText().toString());
        assertEquals("Parliament Cafe", ((EditText) editor.findViewById(R.id.act_map_apaddress_owner)).getText().toString());
    }
}
