/*
 * Tests the overseas AP address editor, which opens from an "addrinfo" JSON extra. The submit
 * button is enabled only when a site type, an owner and a non-blank address are all set. A
 * submission posts in the background, finishes the screen with a success toast, and the record can
 * be read back through apaddrquery. A refused submission keeps the form open and enables the
 * button again. The typed values are then prefilled when the editor is opened again for the same
 * bssid, even with the ssid in a different case.
 */
package com.quararex.wifilocating.map.gmap;

import static com.quararex.wifilocating.map.gmap.MapTestSupport.overseaMapManager;
import static com.quararex.wifilocating.map.SharedMapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.netutil.SignUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapAPAddressEditActivityTest {

    /**
     * The owner goes under the key "ower", and getaddress is true only when a candidate list is
     * given, which is then stored as addresslist. Latitude 40.4168 and the other fixed fields
     * stand for a Madrid location, and the whole object travels as a string extra.
     */
    private static MapAPAddressEditActivity open(String ssid, String bssid, String owner, JSONArray candidates) throws Exception {
        JSONObject info = new JSONObject().put("bssid", bssid).put("ssid", ssid).put("lati", 40.4168)
                .put("longi", -3.7038).put("city", "Madrid").put("address", "Gran Via 1").put("phone", "")
                .put("sitetype", 0).put("ower", owner).put("getaddress", candidates != null);
        if (candidates != null) {
            info.put("addresslist", candidates);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapAPAddressEditActivity.class)
                .putExtra("addrinfo", info.toString());
        return Robolectric.buildActivity(MapAPAddressEditActivity.class, intent).setup().get();
    }

    private static View submit(MapAPAddressEditActivity e) {
        return e.findViewById(R.id.map_ap_address_button_submit);
    }

    @Test
    public void submitNeedsSiteTypeOwnerAndAddressAndStoresTheRecord() throws Exception {
        overseaMapManager();
        // With an empty owner and two candidates, the owner spinner is visible and holds 2
        // entries.
        MapAPAddressEditActivity e = open("Edit-Me", "00:11:22:33:66:01", "", new JSONArray().put("Bar Central").put("Cafe Sol"));
        Spinner owners = (Spinner) e.findViewById(R.id.act_map_apaddress_owner_btn);
        assertEquals(View.VISIBLE, owners.getVisibility());
        assertEquals(2, owners.getAdapter().getCount());
        // The button starts disabled because neither a site type nor an owner is set.
        assertFalse(submit(e).isEnabled());

        ((Spinner) e.findViewById(R.id.act_map_apaddress_sitetype)).setSelection(3);
        // updateSubmitButton is called directly after the site type is selected so the button
        // state is recomputed. It stays disabled because the owner is still empty.
        e.updateSubmitButton();
        assertFalse(submit(e).isEnabled());
        ((EditText) e.findViewById(R.id.act_map_apaddress_owner)).setText("Bar Central");
        assertTrue(submit(e).isEnabled());
        ((EditText) e.findViewById(R.id.act_map_apaddress_addr)).setText(" ");
        assertFalse(submit(e).isEnabled());
        ((EditText) e.findViewById(R.id.act_map_apaddress_addr)).setText("Gran Via 2");
        ((EditText) e.findViewById(R.id.act_map_apaddress_phonenum)).setText("915550000");

        submit(e).performClick();
        // the post runs off the UI thread, so the tap returns before the answer
        assertFalse(e.isFinishing());
        waitFor(e::isFinishing, 10);
        assertEquals(e.getString(R.string.act_mapapaddress_edit_submit_ok), ShadowToast.getTextOfLatestToast());

        // Reads the record back with the same signed query the app uses; the sign covers the ssid
        // followed by the bssid.
        HashMap<String, String> q = new HashMap<String, String>();
        q.put("ssid", "Edit-Me");
        q.put("bssid", "00:11:22:33:66:01");
        q.put("sign", SignUtil.signString("Edit-Me" + "00:11:22:33:66:01"));
        JSONObject stored = ApiClient.postRequest("http://api.example/app2/apaddrquery.php", q).getJSONArray("data").getJSONObject(0);
        assertEquals("Bar Central", stored.getString("owner"));
        assertEquals("Gran Via 2", stored.getString("addr"));
        assertEquals(3, stored.getInt("sitetype"));
        assertEquals("915550000", stored.getString("phonenum"));
        // The latitude 40.4168 comes from addrinfo and is not edited in the form, yet it is stored
        // with the record.
        assertEquals(40.4168, stored.getDouble("lati"), 1e-9);
    }

    @Test
    public void refusedSubmitKeepsTheFormAndItsValuesPrefillTheNextOpening() throws Exception {
        overseaMapManager();
        // In this test the save is refused for the bssid "not-a-bssid".
        MapAPAddressEditActivity e = open("Kiosk-Net", "not-a-bssid", "", null);
        ((Spinner) e.findViewById(R.id.act_map_apaddress_sitetype)).setSelection(4);
        ((EditText) e.findViewById(R.id.act_map_apaddress_owner)).setText("Kiosk");
        submit(e).performClick();
        // The button becoming enabled again marks that the refusal has come back.
        waitFor(() -> submit(e).isEnabled(), 10);
        assertFalse(e.isFinishing());
        assertEquals(e.getString(R.string.act_mapapaddress_edit_submit_failed), ShadowToast.getTextOfLatestToast());

        // The same bssid is opened again with the ssid in lower case, and the editor prefills the
        // owner and site type typed before.
        MapAPAddressEditActivity again = open("kiosk-net", "not-a-bssid", "", null);
        assertEquals("Kiosk", ((EditText) again.findViewById(R.id.act_map_apaddress_owner)).getText().toString());
        assertEquals(4, ((Spinner) again.findViewById(R.id.act_map_apaddress_sitetype)).getSelectedItemPosition());
    }
}
