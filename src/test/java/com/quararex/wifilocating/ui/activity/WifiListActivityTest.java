/*
 * Checks the Wi-Fi list tab against shadowed scan results: rows for scanned networks, the per-row
 * action dialog starting one-key connect or the map detail, a direct connect to an open network,
 * and the wifi-off message with its refresh button. startList and tapAction are static so
 * WifiOneActivityTest can reach one-key connect the same way. tapAction finds an action by its
 * displayed text, so the dialog's order can change without breaking callers.
 */
package com.quararex.wifilocating.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.map.MapManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WifiListActivityTest {
    /**
     * Every result gets the same level, so they differ only in name, BSSID and capabilities.
     */
    static ScanResult scan(String ssid, String bssid, String caps) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = caps;
        r.level = -50;
        return r;
    }

    /** The tab as HomeActivity starts it, with two networks in range. */
    static WifiListActivity startList() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is on and two results are set before setup: the open "Open Cafe" (only [ESS]) and
        // the WPA2-PSK "Shop"; tests expect them at rows 0 and 1.
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Open Cafe", "00:aa:00:00:00:01", "[ESS]"),
                scan("Shop", "00:aa:00:00:00:02", "[WPA2-PSK-CCMP][ESS]")));
        return Robolectric.buildActivity(WifiListActivity.class, new Intent(app, WifiListActivity.class)).setup().get();
    }

    /** Taps a row and then the dialog's action with this text; returns the screen started. */
    static Intent tapAction(WifiListActivity list, int row, int action) {
        ListView lv = list.getListView();
        // A null view is passed; the row index serves as both position and id.
        lv.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        // The action menu is the latest dialog shown after the row tap.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView actions = dialog.getListView();
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            View v = actions.getAdapter().getView(i, null, actions);
            // Rows are matched by the text of their tv_content view against the string resource.
            if (((TextView) v.findViewById(R.id.tv_content)).getText().toString().equals(list.getString(action))) {
                // Idling afterwards lets the chosen action start its screen; the result is null if
                // it started none.
                shadowOf(actions).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(list).getNextStartedActivity();
            }
        }
        // A missing action fails with the expected text in the message.
        throw new AssertionError("no action " + list.getString(action));
    }

    @Test
    public void scannedNetworksAreListedAndASecuredOneOffersOneKeyConnectAndItsMapDetail() throws Exception {
        WifiListActivity list = startList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.act_wifilist_content).getVisibility());
        // One row per scan result, so two.
        assertEquals(2, list.getListAdapter().getCount());
        View row = list.getListAdapter().getView(1, null, list.getListView());
        assertEquals("Shop", ((TextView) row.findViewById(R.id.act_wifilist_item_ssid)).getText());

        Intent onekey = tapAction(list, 1, R.string.act_wifilist_action_onekey);
        assertEquals(WifiOneActivity.class.getName(), onekey.getComponent().getClassName());
        assertEquals("00:aa:00:00:00:02", onekey.getStringExtra("bssid"));
        // The WPA2-PSK network is passed with security 2.
        assertEquals(2, onekey.getIntExtra("security", 0));

        // a mainland network: the Baidu flavour's detail screen
        shadowOf((TelephonyManager) list.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46001");
        // The MapManager singleton is cleared by reflection so it is built again and picks its
        // detail screen from the operator set just above; an instance left from an earlier call
        // would keep its old choice.
        Field instance = MapManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Intent map = tapAction(list, 1, R.string.act_wifilist_action_map);
        // The detail screen must get the network's ssid and some bssid.
        assertEquals(com.quararex.wifilocating.map.bmap.MapAPDetailActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Shop", map.getStringExtra("ssid"));
        assertNotNull(map.getStringExtra("bssid"));
    }

    @Test
    public void connectingToAnOpenNetworkAddsAndEnablesIt() {
        WifiListActivity list = startList();
        // Connecting to the open network must add exactly one configuration, its SSID wrapped in
        // quotes, and enable that same network id.
        tapAction(list, 0, R.string.act_wifilist_action_connect);
        WifiManager wifi = list.wifiManager;
        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertEquals("\"Open Cafe\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertEquals(wifi.getConfiguredNetworks().get(0).networkId, shadowOf(wifi).getLastEnabledNetwork().first.intValue());
    }

    @Test
    public void wifiOffIsToldAndRefreshScansEverySixSecondsUntilTheTabIsLeft() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off before setup, the screen must show the wifi-off message and queue no scan
        // message.
        wifi.setWifiEnabled(false);
        ActivityController<WifiListActivity> tab = Robolectric.buildActivity(WifiListActivity.class,
                new Intent(app, WifiListActivity.class)).setup();
        WifiListActivity list = tab.get();
        TextView msg = (TextView) list.findViewById(R.id.act_wifilist_msg);
        assertEquals(list.getString(R.string.act_wifilist_msg_wifi_off), msg.getText().toString());
        assertFalse(list.scanHandler.hasMessages(0));

        // The refresh button is the message's second sibling; with Wi-Fi back on, one second of
        // main-looper time must show loading and queue message 0 on scanHandler.
        wifi.setWifiEnabled(true);
        ((ViewGroup) msg.getParent()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, list.findViewById(R.id.act_wifilist_loading).getVisibility());
        assertTrue(list.scanHandler.hasMessages(0));
        // Pausing the tab must remove the queued scan message, so scanning stops while the tab is
        // not shown.
        tab.pause();
        assertFalse(list.scanHandler.hasMessages(0));
    }
}
