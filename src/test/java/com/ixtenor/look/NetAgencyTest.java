/*
 * Exercises NetAgency under Robolectric with a real Activity as host. It covers argument checks
 * and the preferences saved on init, launching the offer wall, the points-account callbacks, the
 * guards on online params and the update check, and registering a custom activity or service.
 * Before each test, setUp clears the static PointsClient state, sets the offer classes and
 * initialises NetAgency with the host, so every test starts at zero points with app id app1.
 * Listener results are written into heard in arrival order and read back right after the calls, so
 * the tests expect these callbacks to run before the calls return.
 */
package com.ixtenor.look;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetAgencyTest {

    /**
     * The activity NetAgency is initialised with. Activities and services it starts are read back
     * from its shadow.
     */
    private Activity host;
    /**
     * Tests read this list by position, so one extra or one missing callback shifts every later
     * assertion.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // PointsClient keeps its instance and balance in static fields, which outlive a single
        // test. Resetting them stops a balance leaking from one test into the next.
        PointsClient.instance = null;
        PointsClient.totalPoints = 0;
        // Gives NetAgency concrete offer classes, so showOffers and setCustomService start classes
        // the tests can name.
        NetAgency.offerActivityClass = NetAgencyOfferActivity.class;
        NetAgency.offerServiceClass = NetAgencyOfferHelpService.class;
        // Later tests rely on this init; the argument-check test then re-initialises with other
        // ids.
        NetAgency.initDianleContext(host, "app1");
    }

    /**
     * Records a success as the name and total, and a failure as "failed" plus the error text. This
     * lets the setTotalMoney tests compare plain strings.
     */
    private SetTotalMoneyListener setTotal() {
        return new SetTotalMoneyListener() {
            public void setTotalMoneySuccessed(String name, long total) {
                heard.add(name + " " + total);
            }

            public void setTotalMoneyFailed(String errorInfo) {
                heard.add("failed " + errorInfo);
            }
        };
    }

    @Test
    public void initChecksItsArgumentsAndKeepsIdAndDefaultCid() {
        // A null activity and a blank app id (a single space counts as blank) are both rejected
        // with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> NetAgency.initDianleContext((Activity) null, "x"));
        assertThrows(IllegalArgumentException.class, () -> NetAgency.initDianleContext(host, " "));
        NetAgency.initDianleContext(host, "app2");
        PreferencesStore prefs = new PreferencesStore(host);
        assertEquals("app2", prefs.getString("app_id", null));
        // Without a cid argument the stored cid is Dianle_cid. Passing a blank cid stores
        // default_cid instead.
        assertEquals("Dianle_cid", prefs.getString("cid", null));
        NetAgency.initDianleContext(host, "app2", " ");
        assertEquals("default_cid", prefs.getString("cid", null));
    }

    @Test
    public void showOffersStartsTheOfferWall() {
        NetAgency.showOffers();
        // getNextStartedActivity pops from the shadow's queue, so this is the first activity
        // started since setUp.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(NetAgencyOfferActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pointsAccountAnswersZeroAndGrantsNothing() {
        NetAgency.getTotalMoney(new GetTotalMoneyListener() {
            public void getTotalMoneySuccessed(String name, long total) {
                heard.add(name + " " + total);
            }

            public void getTotalMoneyFailed(String error) {
                heard.add("failed");
            }
        });
        // Zero and negative amounts fail with the same message, which shows the guard is amount <=
        // 0 for both giving and spending.
        NetAgency.giveMoney(0, new GiveMoneyListener() {
            public void giveMoneySuccess(long remain) {
                heard.add("given " + remain);
            }

            public void giveMoneyFailed(String error) {
                heard.add("give failed " + error);
            }
        });
        NetAgency.spendMoney(-1, new SpendMoneyListener() {
            public void spendMoneySuccess(long remain) {
                heard.add("spent " + remain);
            }

            public void spendMoneyFailed(String error) {
                heard.add("spend failed " + error);
            }
        });
        // Asking for a total of 10 from a balance of 0 ends in the failure callback. Only its
        // "failed " prefix is fixed by the assertion below.
        NetAgency.setTotalMoney(10, setTotal());
        // The name comes back with a total of 0, taken from the balance reset in setUp.
        assertEquals("积分 0", heard.get(0));
        assertEquals("give failed the number can not <= 0", heard.get(1));
        assertEquals("spend failed the number can not <= 0", heard.get(2));
        assertTrue(heard.get(3).startsWith("failed "));
        // None of the calls above changes the static balance.
        assertEquals(0, PointsClient.totalPoints);
    }

    @Test
    public void setTotalMoneySpendsTheDifferenceOrAnswersAtOnce() {
        // Worked case: from 100, setTotalMoney(70) spends the difference of 30 and reports 70.
        // Asking for 70 again needs no spend and answers at once with 70. Asking for 0 is refused
        // by the same <= 0 rule.
        PointsClient.totalPoints = 100;
        NetAgency.setTotalMoney(70, setTotal());
        NetAgency.setTotalMoney(70, setTotal());
        NetAgency.setTotalMoney(0, setTotal());
        assertEquals("积分 70", heard.get(0));
        assertEquals("积分 70", heard.get(1));
        assertEquals("failed the number can not <= 0", heard.get(2));
        // The refused request for 0 leaves the balance at 70.
        assertEquals(70, PointsClient.totalPoints);
    }

    @Test
    public void onlineParamsNeedAKeyAndTheWifiOnlyUpdateCheckNeedsWifi() {
        // Both overloads reject a key that is blank or empty before doing anything else.
        assertThrows(IllegalArgumentException.class, () -> NetAgency.getOnlineParams(" ", v -> heard.add(v), "d"));
        assertThrows(IllegalArgumentException.class, () -> NetAgency.getOnlineParams("", "d"));
        // With updates limited to WiFi, the check fails with "net is not WIFI" in this
        // environment, and no update URL is reported.
        NetAgency.setUpdateOnlyWifi(true);
        NetAgency.getUpdateMessage(new GetUpdateMessageListener() {
            public void getGetUpdateMessageSuccessed(String message, String url) {
                heard.add("update " + url);
            }

            public void getGetUpdateMessageFailed(String error) {
                heard.add(error);
            }
        });
        assertEquals("net is not WIFI", heard.get(0));
    }

    @Test
    public void customClassesMustExistAndServiceIsSavedAndStarted() {
        // A class name that cannot be loaded and an empty name are both refused.
        assertThrows(IllegalArgumentException.class, () -> NetAgency.setCustomActivity("no.such.Activity"));
        assertThrows(IllegalArgumentException.class, () -> NetAgency.setCustomService(""));
        NetAgency.setCustomService(NetAgencyOfferHelpService.class.getName());
        assertEquals(NetAgencyOfferHelpService.class.getName(),
                new PreferencesStore(host).getString("service_name", null));
        // Other services can come before it in the shadow's start queue, so entries are skipped
        // until the helper service's class name appears.
        Intent started;
        do {
            started = shadowOf(host).getNextStartedService();
        } while (!NetAgencyOfferHelpService.class.getName().equals(started.getComponent().getClassName()));
    }
}
