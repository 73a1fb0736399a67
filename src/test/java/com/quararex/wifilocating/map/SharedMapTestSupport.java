package com.quararex.wifilocating.map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.netutil.SignUtil;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Test helpers of both map flavours: waiting on worker threads and AP records on the stand-in server. */
public final class SharedMapTestSupport {
    private SharedMapTestSupport() {
    }

    /** Runs the main looper until the condition holds (worker threads talk to the server meanwhile). */
    public static void waitFor(BooleanSupplier condition, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in " + seconds + " s", condition.getAsBoolean());
    }

    /** Stores an AP's address record on the server through the app's own client, as the editor does. */
    public static void storeRecord(String ssid, String bssid, double lati, double longi, String owner, String address,
            String city, String phone) {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("ssid", ssid);
        p.put("bssid", bssid);
        p.put("locla", "" + lati);
        p.put("loclo", "" + longi);
        p.put("city", city);
        p.put("address", address);
        p.put("owner", owner);
        p.put("sitetype", "2");
        p.put("phonenum", phone);
        p.put("sign", SignUtil.signString(ssid + bssid + "|" + address));
        assertTrue(ApiClient.isSuccessResponse(ApiClient.postRequest("http://api.example/app2/apaddrmodify.php", p)));
    }

    /** The text of a dialog's rows, one line a row. */
    public static String rows(LinearLayout content) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++) {
            View row = content.getChildAt(i);
            if (row instanceof TextView) {
                s.append(((TextView) row).getText());
            } else {
                LinearLayout r = (LinearLayout) row;
                for (int j = 0; j < r.getChildCount(); j++) {
                    s.append(((TextView) r.getChildAt(j)).getText());
                }
            }
            s.append('\n');
        }
        return s.toString();
    }
}
