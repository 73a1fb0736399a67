package com.quararex.wifilocating.map.gmap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.map.MapManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.StandInServer;

/** Test helpers: oversea mode, device fixes, a reverse geocoder and records on the stand-in server. */
final class MapTestSupport {
    private MapTestSupport() {
    }

    /** Starts the stand-in server and a fresh MapManager on a network outside the mainland (Google flavour). */
    static MapManager overseaMapManager() throws Exception {
        StandInServer.start();
        GlobalApplication app = GlobalApplication.getInstance();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("310260");
        Field instance = MapManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MapManager manager = MapManager.getInstance();
        shadowOf(manager.gLocationManager.locationManager).setLocationEnabled(true);
        shadowOf(manager.gLocationManager.locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        FixedGeocoder.answer.clear();
        return manager;
    }

    /** A network fix reported by the device now. */
    static void fix(MapManager manager, double lati, double longi) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lati);
        l.setLongitude(longi);
        l.setAccuracy(30);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager.gLocationManager.locationManager).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** Stores an AP's address record on the server through the app's own client, as the editor does. */
    static void storeRecord(String ssid, String bssid, double lati, double longi, String owner, String address) {
        com.quararex.wifilocating.map.SharedMapTestSupport.storeRecord(ssid, bssid, lati, longi, owner, address, "Paris", "0123");
    }

    static Address address(String line, String locality, double lati, double longi) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, line);
        a.setLocality(locality);
        a.setLatitude(lati);
        a.setLongitude(longi);
        return a;
    }

    /** The platform's reverse geocoder, answering the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        static final List<Address> answer = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocation(double lati, double longi, int max) {
            return new ArrayList<Address>(answer);
        }
    }
}
