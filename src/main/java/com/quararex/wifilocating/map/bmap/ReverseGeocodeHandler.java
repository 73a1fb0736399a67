/*
 * Receives a reverse-geocode result and writes the address and city onto the detail activity. Each
 * nearby POI is turned into a JSON object with owner, city, phone, coordinates and address keys.
 * The view refresh at the end runs only when a non-empty address arrived while the activity was
 * not paused.
 */
package com.quararex.wifilocating.map.bmap;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKPoiInfo;
import com.quararex.wifilocating.netutil.AddrResultCallback;
import com.quararex.wifilocating.netutil.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Reverse Geocode Handler
final class ReverseGeocodeHandler implements AddrResultCallback {

    final MapAPDetailActivity activity;

    ReverseGeocodeHandler(MapAPDetailActivity ctx) {
        activity = ctx;
    }

    @Override
    public final void onAddrResult(MKAddrInfo res, int error) {
        // A nonzero error code drops the result without marking the address step as ended.
        if (error != 0) {
            return;
        }
        activity.tracer.setKeyword("addrEnd");
        // When paused, the tracker still records addrEnd, but no fields or views are touched.
        if (activity.paused) {
            return;
        }
        String addr = res.strAddr;
        if (StringUtils.isEmpty(addr)) {
            return;
        }
        // Fields are reset before slot 5 is set, so values from an earlier record never mix with
        // this address.
        activity.resetAddrFields();
        activity.addrFields.set(5, addr);
        activity.address = addr;
        activity.city = res.addressComponents.city;
        ArrayList<MKPoiInfo> array = res.poiList;
        if (array != null) {
            JSONArray poiArray = new JSONArray();
            int N = array.size();
            for (int i = 0; i < N; ++i) {
                MKPoiInfo poiinfo = array.get(i);
                JSONObject poiobj = new JSONObject();
                try {
                    // "addr" holds the overall reverse-geocoded address for every entry, while
                    // "address" holds the POI's own address.
                    poiobj.put("addr", activity.address);
                    poiobj.put("owner", poiinfo.name);
                    poiobj.put("city", poiinfo.city);
                    poiobj.put("sitetype", 0);
                    poiobj.put("phonenum", poiinfo.phoneNum);

                    // Microdegrees back to degrees: 39915000 / 1E6 gives 39.915.
                    poiobj.put("lati", poiinfo.pt.getLatitudeE6()
                            / 1E6);
                    poiobj.put("longi", poiinfo.pt.getLongitudeE6()
                            / 1E6);
                    poiobj.put("address", poiinfo.address);
                    poiArray.put(poiobj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // When res.poiList is null, poiArray is left as it was.
            activity.poiArray = poiArray;
        }
        activity.refreshAddressView();
    }

}
