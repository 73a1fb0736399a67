/*
 * Checks one-key connect for the secured network "Shop": the screen fetches a key from the server,
 * adds it as a network and waits for the system's broadcasts to judge the result. share puts a key
 * on the server first, open reaches the screen through the Wi-Fi list's helpers, and await polls
 * the main looper until a condition holds. A connected broadcast keeps the network and saves the
 * target; an authentication error removes it, records a pending report and offers a retry; no
 * usable network and no key give a message whose OK ends the screen.
 */
package com.quararex.wifilocating.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.model.ApInfo;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WifiOneActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        // Runs once so sharing, reporting and the screen's key lookup all reach the server.
        StandInServer.start();
    }

    private static void share(String password) {
        // Posts a key for "Shop" with the BSSID the list's scan result uses, so the screen's
        // lookup finds it.
        ApInfo info = new ApInfo();
        info.setSsid("Shop");
        info.setBssid("00:aa:00:00:00:02");
        info.setPassword(password);
        info.setType("2");
        info.setSeclvl("2");
        // The share call must succeed; otherwise the tests below would start with no key on the
        // server.
        assertTrue(ApiClient.isSuccessResponse(ApiClient.shareApInfo(info, "a")));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 200 times at 50 ms, about 10 seconds, then checks once more, so a timeout
        // fails here and not in a later step.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** One-key connect as the Wi-Fi list starts it for the secured network "Shop". */
    private static WifiOneActivity open() {
        // The intent comes from the list's own action, so bssid and security are set exactly as
        // the list sets them.
        WifiListActivity list = WifiListActivityTest.startList();
        Intent intent = WifiListActivityTest.tapAction(list, 1, R.string.act_wifilist_action_onekey);
        return Robolectric.buildActivity(WifiOneActivity.class, intent).setup().get();
    }

    private static WifiOneActivity startOneKey() throws Exception {
        final WifiOneActivity one = open();
        // A configured network appearing means the screen fetched a key and added it.
        await(() -> triedNetwork(one) != null);
        return one;
    }

    private static WifiConfiguration triedNetwork(WifiOneActivity one) {
        List<WifiConfiguration> configs = one.wifiManager.getConfiguredNetworks();
        // Only the first configured network counts; null while none exists.
        return configs.isEmpty() ? null : configs.get(0);
    }

    @Test
    public void theServersKeyJoinsTheNetworkAndTheJoinedNetworkIsKept() throws Exception {
        share("shop-pass1");
        final WifiOneActivity one = startOneKey();
        WifiConfiguration tried = triedNetwork(one);
        // The passphrase is stored in quotes, as WifiConfiguration expects for a text pre-shared
        // key.
        assertEquals("\"shop-pass1\"", tried.preSharedKey);

        WifiInfo info = one.wifiManager.getConnectionInfo();
        // The tried network is made the current connection before the broadcast, so the screen
        // sees its own network id come up.
        shadowOf(info).setNetworkId(tried.networkId);
        shadowOf(one.wifiManager).setConnectionInfo(info);
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        one.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, up));
        // Success must save a target containing the key, finish the screen and keep exactly one
        // configuration.
        await(() -> WifiOneBaseActivity.getSavedTarget(one) != null);
        assertTrue(WifiOneBaseActivity.getSavedTarget(one).contains("shop-pass1"));
        assertTrue(one.isFinishing());
        assertEquals(1, one.wifiManager.getConfiguredNetworks().size());
    }

    @Test
    public void aRefusedKeyIsDroppedAndReportedAndRetryTriesTheServersKeysAgain() throws Exception {
        share("wrong-pass");
        final WifiOneActivity one = startOneKey();
        // An authentication error broadcast marks the key as refused.
        one.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        // Waits until the latest dialog is no longer the progress dialog, i.e. the retry dialog
        // has appeared.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != one.progressDialog);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        // The pending report holds the BSSID followed by a comma, the refused network is removed,
        // and the screen stays open.
        assertEquals("00:aa:00:00:00:02,", WifiOneBaseActivity.getPendingReport(one));
        assertTrue(one.wifiManager.getConfiguredNetworks().isEmpty());
        assertFalse(one.isFinishing());

        // Retry must fetch keys again and add a network once more.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> triedNetwork(one) != null);
    }

    @Test
    public void withNoNetworkUpAndNoKeyOnTheServerItSaysSoAndOkEndsTheScreen() throws Exception {
        // The key for this BSSID is reported invalid first, so the server offers none.
        assertTrue(ApiClient.reportInvalidApInfo("00:aa:00:00:00:02"));
        // neither Wi-Fi nor mobile data connected: switching data on fails on this system
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is reported disconnected, so the screen has no network up to query with.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        final WifiOneActivity one = open();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != one.progressDialog);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The no-key message must replace the progress dialog with nothing configured, and its OK
        // must finish the screen.
        assertEquals(one.getString(R.string.act_wifione_dlg_msg_no_key), shadowOf(dialog).getMessage().toString());
        assertFalse(one.progressDialog.isShowing());
        assertTrue(one.wifiManager.getConfiguredNetworks().isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(one.isFinishing());
    }
}
