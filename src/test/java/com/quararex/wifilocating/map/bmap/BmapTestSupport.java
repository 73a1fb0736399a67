package com.quararex.wifilocating.map.bmap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.netutil.SignUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Test helpers: a fresh MapManager on a mainland network, device fixes, taps and server records. */
final class BmapTestSupport {
    private BmapTestSupport() {
    }

    /** Starts the stand-in server and a fresh MapManager on a mainland network (Baidu flavour). */
    static MapManager mainlandMapManager() throws Exception {
        StandInServer.start();
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperator("46000");
        Field instance = MapManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return MapManager.getInstance();
    }

    /** A GPS fix reported by the device now. */
    static void fix(double lati, double longi) {
        shadowOf(Looper.getMainLooper()).idle();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lati);
        l.setLongitude(longi);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** Taps the map just above a point, where its bottom-centred marker is drawn. */
    static void tap(MapView view, double lati, double longi) {
        android.graphics.Point p = view.getProjection().toPixels(
                new GeoPoint((int) (lati * 1E6), (int) (longi * 1E6)), null);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
    }


    /** Stores an AP's address record on the server through the app's own client, as the editor does. */
    static void storeRecord(String ssid, String bssid, double lati, double longi, String owner, String address) {
        com.quararex.wifilocating.map.SharedMapTestSupport.storeRecord(ssid, bssid, lati, longi, owner, address, "北京市", "010-1234");
    }

    /** The server's record of an AP. */
    static JSONObject record(String ssid, String bssid) throws Exception {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("ssid", ssid);
        p.put("bssid", bssid);
        p.put("sign", SignUtil.signString(ssid + bssid));
        return ApiClient.postRequest("http://api.example/app2/apaddrquery.php", p).getJSONArray("data").getJSONObject(0);
    }
}
