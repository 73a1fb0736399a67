/*
 * Robolectric tests for the mainland AP detail screen, which follows one of two paths. An AP with
 * a stored server record is shown from that record. An AP without one waits for a location fix and
 * shows the looked-up address. If no fix arrives, the screen ends with a failure toast. Each test
 * first calls mainlandMapManager, then stores records or feeds fixes through BmapTestSupport, and
 * polls the screen's visibility or tracer keywords with waitFor. The first test also follows the
 * edit button into the address editor and reads the saved record back with record.
 */
package com.quararex.wifilocating.map.bmap;

import static com.quararex.wifilocating.map.bmap.BmapTestSupport.fix;
import static com.quararex.wifilocating.map.bmap.BmapTestSupport.mainlandMapManager;
import static com.quararex.wifilocating.map.bmap.BmapTestSupport.record;
import static com.quararex.wifilocating.map.SharedMapTestSupport.rows;
import static com.quararex.wifilocating.map.bmap.BmapTestSupport.storeRecord;
import static com.quararex.wifilocating.map.SharedMapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridato.wifinder17luyouqi.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapAPDetailActivityTest {

    /**
     * Puts the ssid and bssid extras the screen reads into the intent and runs setup, so the
     * activity is created, started and resumed before the test inspects it.
     */
    private static MapAPDetailActivity open(String ssid, String bssid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapAPDetailActivity.class);
        intent.putExtra("ssid", ssid);
        intent.putExtra("bssid", bssid);
        return Robolectric.buildActivity(MapAPDetailActivity.class, intent).setup().get();
    }

    /**
     * Joins the dialog's content rows into one string with rows. Checks can then look for "Label:
     * value" pieces with contains and print the whole dialog when they fail.
     */
    private static String dialog(MapAPDetailActivity detail) {
        return rows((LinearLayout) detail.findViewById(R.id.map_apdetail_dialog_content));
    }

    @Test
    public void storedApIsShownAndItsAddressEditedWithNearbyPlacesAsOwners() throws Exception {
        // Every test sets up the mainland map manager before it stores a record or opens a screen.
        mainlandMapManager();
        storeRecord("Tea-House", "00:22:33:44:77:01", 39.9090, 116.3970, "Tea House", "东长安街5号");

        MapAPDetailActivity detail = open("Tea-House", "00:22:33:44:77:01");
        // The stored record is loaded asynchronously, so the test polls until the dialog window
        // turns visible instead of checking right after setup.
        waitFor(() -> detail.dialogWindow.getVisibility() == View.VISIBLE, 10);
        String shown = dialog(detail);
        assertTrue(shown, shown.contains("SSID: Tea-House"));
        assertTrue(shown, shown.contains("Owner: Tea House"));
        assertTrue(shown, shown.contains("Address: 东长安街5号"));
        // A hidden progress bar shows that loading ended once the record was displayed.
        assertEquals(View.GONE, detail.progressBar.getVisibility());

        // Edit opens the editor, which offers the places around the AP as owners.
        detail.findViewById(R.id.map_apdetail_btn_edit).performClick();
        // Robolectric only records the started activity, so the editor is built from that recorded
        // intent and receives exactly the extras the detail screen passed.
        Intent editIntent = shadowOf(detail).getNextStartedActivity();
        MapAPAddressEditActivity editor = Robolectric.buildActivity(MapAPAddressEditActivity.class, editIntent).setup().get();
        // Once the editor's tracer reaches "end", ownerList holds the places found around the AP.
        waitFor(() -> editor.tracer.matchesKeyword("end"), 5);
        assertTrue(editor.ownerList.toString(), editor.ownerList.contains("天安门"));
        Spinner owners = (Spinner) editor.findViewById(R.id.act_map_apaddress_owner_btn);
        assertEquals(View.VISIBLE, owners.getVisibility());

        // The spinner's first selection keeps the given owner; a picked place becomes the owner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Tea House", editor.ownerEdit.getText().toString());
        // The spinner reports the pick with its row view (Robolectric's setSelection passes none).
        int picked = editor.ownerList.indexOf("天安门");
        // Position and id are both the index of "天安门" in ownerList, so the listener maps the pick
        // back to that list entry.
        owners.getOnItemSelectedListener().onItemSelected(owners, new TextView(editor), picked, picked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("天安门", editor.ownerEdit.getText().toString());

        // Submit geocodes the typed address first, then saves the form on the server.
        editor.ownerEdit.setText("天安门茶馆");
        ((EditText) editor.findViewById(R.id.act_map_apaddress_addr)).setText("北京市东城区东长安街");
        ((Spinner) editor.findViewById(R.id.act_map_apaddress_sitetype)).setSelection(1);
        // Owner, address and site type are all filled at this point, which enables the button.
        assertTrue(editor.submitButton.isEnabled());
        editor.btnSubmit(null);
        // The editor finishing is the sign that both the geocoding and the save completed; the
        // success toast confirms the save.
        waitFor(editor::isFinishing, 10);
        assertEquals(editor.getString(R.string.act_mapapaddress_edit_submit_ok), ShadowToast.getTextOfLatestToast());
        JSONObject saved = record("Tea-House", "00:22:33:44:77:01");
        assertEquals("天安门茶馆", saved.getString("owner"));
        assertEquals("北京市东城区东长安街", saved.getString("addr"));
        assertEquals(1, saved.getInt("sitetype"));
    }

    @Test
    public void apUnknownToTheServerIsLocatedAndItsAddressLookedUp() throws Exception {
        mainlandMapManager();
        MapAPDetailActivity detail = open("Nowhere-AP", "00:22:33:44:77:09");
        // The test waits for "locating" before feeding the fix, so the fix arrives after the
        // screen has started listening for one.
        waitFor(() -> detail.tracer.matchesKeyword("locating"), 10);
        fix(39.9087, 116.3975);
        waitFor(() -> detail.dialogWindow.getVisibility() == View.VISIBLE, 10);
        String shown = dialog(detail);
        assertTrue(shown, shown.contains("Address: 北京市东城区东长安街"));
        // The city comes from the address looked up for the fix, and a single overlay is on the
        // map afterwards.
        assertEquals("北京市", detail.city);
        assertEquals(1, detail.mapView.getOverlays().size());
    }

    @Test
    public void noFixInTwentySecondsReportsThatNoAddressIsKnown() throws Exception {
        mainlandMapManager();
        MapAPDetailActivity detail = open("Nowhere-AP", "00:22:33:44:77:08");
        // No fix is ever fed. The limit of 25 leaves some margin over the twenty seconds named in
        // the test, after which the screen reports failure.
        waitFor(() -> detail.tracer.matchesKeyword("locErr"), 25);
        assertEquals(View.GONE, detail.progressBar.getVisibility());
        assertEquals(detail.getString(R.string.act_mapapaddress_detail_failed), ShadowToast.getTextOfLatestToast());
    }
}
