/* Stand-in for the Baidu Map SDK (com.baidu.mapapi, old flat API): a plain replacement with only the members this app calls. */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Geocode, reverse geocode, POI and suggestion searches. Answers come from the device's Geocoder
 * and, where it knows nothing, from a small list of places that this stand-in keeps. A search
 * returns 0 when started (-1 when it can't be: not initialised, or no key word); its answer reaches
 * the listener later on the main thread, with error 0, or {@link #ERROR_RESULT_NOT_FOUND} and no
 * result.
 */
public class MKSearch {
    public static final int ERROR_RESULT_NOT_FOUND = 100;

    /** Places within this distance count as near a point. */
    private static final double NEAR_METERS = 3000;

    /** The kept places: name, city, address, latitude, longitude. */
    private static final String[][] PLACES = {
        { "天安门", "北京市", "北京市东城区东长安街", "39.9087", "116.3975" },
        { "北京西站", "北京市", "北京市丰台区莲花池东路118号", "39.8949", "116.3221" },
        { "中关村", "北京市", "北京市海淀区中关村大街", "39.9837", "116.3164" },
        { "外滩", "上海市", "上海市黄浦区中山东一路", "31.2400", "121.4900" },
        { "东方明珠", "上海市", "上海市浦东新区世纪大道1号", "31.2397", "121.4998" },
        { "人民广场", "上海市", "上海市黄浦区人民大道", "31.2317", "121.4752" },
        { "广州塔", "广州市", "广州市海珠区阅江西路222号", "23.1066", "113.3245" },
        { "世界之窗", "深圳市", "深圳市南山区深南大道9037号", "22.5366", "113.9730" },
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.context = manager == null ? null : manager.context;
        this.listener = listener;
        return context != null;
    }

    public int reverseGeocode(GeoPoint point) {
        if (listener == null || point == null) {
            return -1;
        }
        double lat = point.getLatitudeE6() / 1e6, lon = point.getLongitudeE6() / 1e6;
        MKAddrInfo info = null;
        List<Address> found = fromLocation(lat, lon);
        ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
        if (!found.isEmpty()) {
            Address a = found.get(0);
            info = addrInfo(addressText(a), cityOf(a, null), point);
            for (Address each : found) {
                if (each.getFeatureName() != null && each.hasLatitude()) {
                    pois.add(poi(each.getFeatureName(), cityOf(each, info.addressComponents.city),
                            addressText(each), each.getLatitude(), each.getLongitude()));
                }
            }
        }
        String[] nearest = null;
        double best = NEAR_METERS;
        for (String[] p : PLACES) {
            double d = distance(lat, lon, Double.parseDouble(p[3]), Double.parseDouble(p[4]));
            if (d <= NEAR_METERS) {
                pois.add(poi(p));
                if (d <= best) {
                    best = d;
                    nearest = p;
                }
            }
        }
        if (info == null && nearest != null) {
            info = addrInfo(nearest[2], nearest[1], point);
        }
        if (info != null) {
            info.poiList = pois;
        }
        final MKAddrInfo result = info;
        handler.post(new Runnable() {
            public void run() {
                listener.onGetAddrResult(result, result == null ? ERROR_RESULT_NOT_FOUND : 0);
            }
        });
        return 0;
    }

    public int geocode(String address, String city) {
        if (listener == null || address == null || address.length() == 0) {
            return -1;
        }
        MKAddrInfo info = null;
        List<Address> found = fromName(city == null ? address : city + address, 1);
        if (!found.isEmpty() && found.get(0).hasLatitude()) {
            Address a = found.get(0);
            info = addrInfo(address, cityOf(a, city), new GeoPoint((int) (a.getLatitude() * 1e6),
                    (int) (a.getLongitude() * 1e6)));
        } else {
            List<String[]> places = placesMatching(address, city);
            if (!places.isEmpty()) {
                String[] p = places.get(0);
                info = addrInfo(address, p[1], poi(p).pt);
            }
        }
        final MKAddrInfo result = info;
        handler.post(new Runnable() {
            public void run() {
                listener.onGetAddrResult(result, result == null ? ERROR_RESULT_NOT_FOUND : 0);
            }
        });
        return 0;
    }

    public int poiSearchInCity(String city, String key) {
        if (listener == null || key == null || key.length() == 0) {
            return -1;
        }
        final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
        for (Address a : fromName(city == null ? key : city + key, 10)) {
            if (a.hasLatitude()) {
                pois.add(poi(a.getFeatureName() != null ? a.getFeatureName() : key, cityOf(a, city),
                        addressText(a), a.getLatitude(), a.getLongitude()));
            }
        }
        for (String[] p : placesMatching(key, city)) {
            pois.add(poi(p));
        }
        handler.post(new Runnable() {
            public void run() {
                listener.onGetPoiResult(pois.isEmpty() ? null : new MKPoiResult(pois), 0,
                        pois.isEmpty() ? ERROR_RESULT_NOT_FOUND : 0);
            }
        });
        return 0;
    }

    public int suggestionSearch(String key) {
        if (listener == null || key == null || key.length() == 0) {
            return -1;
        }
        final ArrayList<MKSuggestionInfo> items = new ArrayList<MKSuggestionInfo>();
        for (Address a : fromName(key, 5)) {
            if (a.getFeatureName() != null) {
                items.add(suggestion(a.getFeatureName(), cityOf(a, "")));
            }
        }
        for (String[] p : placesMatching(key, null)) {
            items.add(suggestion(p[0], p[1]));
        }
        handler.post(new Runnable() {
            public void run() {
                listener.onGetSuggestionResult(items.isEmpty() ? null : new MKSuggestionResult(items),
                        items.isEmpty() ? ERROR_RESULT_NOT_FOUND : 0);
            }
        });
        return 0;
    }

    private List<Address> fromLocation(double lat, double lon) {
        try {
            if (Geocoder.isPresent()) {
                List<Address> list = new Geocoder(context).getFromLocation(lat, lon, 5);
                if (list != null) {
                    return list;
                }
            }
        } catch (Exception e) {
            // no geocoder backend: the kept places answer
        }
        return new ArrayList<Address>();
    }

    private List<Address> fromName(String name, int max) {
        try {
            if (Geocoder.isPresent()) {
                List<Address> list = new Geocoder(context).getFromLocationName(name, max);
                if (list != null) {
                    return list;
                }
            }
        } catch (Exception e) {
            // no geocoder backend: the kept places answer
        }
        return new ArrayList<Address>();
    }

    /** Kept places whose name or address holds the key, in the given city (any city when empty). */
    private static List<String[]> placesMatching(String key, String city) {
        List<String[]> list = new ArrayList<String[]>();
        for (String[] p : PLACES) {
            boolean cityOk = city == null || city.length() == 0 || p[1].contains(city) || city.contains(p[1]);
            if (cityOk && (p[0].contains(key) || p[2].contains(key) || key.contains(p[0]))) {
                list.add(p);
            }
        }
        return list;
    }

    private static String addressText(Address a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            sb.append(a.getAddressLine(i));
        }
        return sb.length() > 0 ? sb.toString() : a.getFeatureName();
    }

    private static String cityOf(Address a, String fallback) {
        if (a.getLocality() != null) {
            return a.getLocality();
        }
        return a.getAdminArea() != null ? a.getAdminArea() : fallback;
    }

    private static MKAddrInfo addrInfo(String address, String city, GeoPoint point) {
        MKAddrInfo info = new MKAddrInfo();
        info.strAddr = address;
        info.geoPt = point;
        info.addressComponents = new MKGeocoderAddressComponent();
        info.addressComponents.city = city;
        return info;
    }

    private static MKPoiInfo poi(String[] p) {
        return poi(p[0], p[1], p[2], Double.parseDouble(p[3]), Double.parseDouble(p[4]));
    }

    private static MKPoiInfo poi(String name, String city, String address, double lat, double lon) {
        MKPoiInfo info = new MKPoiInfo();
        info.name = name;
        info.city = city;
        info.address = address;
        // The stub always sets phoneNum to an empty string, while the real SDK fills it from its
        // own place data.
        info.phoneNum = "";
        info.pt = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
        return info;
    }

    private static MKSuggestionInfo suggestion(String key, String city) {
        MKSuggestionInfo info = new MKSuggestionInfo();
        info.key = key;
        info.city = city;
        return info;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
