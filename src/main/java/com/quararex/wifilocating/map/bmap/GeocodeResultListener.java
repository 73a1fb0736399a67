/*
 * Turns a reverse-geocode result into MapLocator's result map and reports one status code to the
 * callback. Code 0 comes with address, city and a JSON POI list, code 3 means the address or city
 * is missing, and code 2 means the geocoder returned an error. The map manager is stopped on every
 * path before the callback.
 */
package com.quararex.wifilocating.map.bmap;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKPoiInfo;
import com.quararex.wifilocating.netutil.AddrResultCallback;
import com.quararex.wifilocating.netutil.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GeocodeResultListener implements AddrResultCallback {
  final MapLocator owner;

  GeocodeResultListener(MapLocator owner) {
    this.owner = owner;
  }

  @Override
  public final void onAddrResult(MKAddrInfo res, int error) {

    if (error == 0) {
      this.owner.mapManager.stop();

      String addr = res.strAddr;
      MKGeocoderAddressComponent addrCom = res.addressComponents;

      boolean addrInfoVaild = true;
      String city = null;
      // city is assigned inside the condition only when addrCom is non-null, and it must be
      // non-empty for the result to count.
      if (StringUtils.isEmpty(addr) || addrCom == null
          || StringUtils.isEmpty(city = addrCom.city)) {
        addrInfoVaild = false;
      }

      if (addrInfoVaild) {
        this.owner.results.put("address", addr);
        this.owner.results.put("city", city);
        ArrayList poiList = res.poiList;
        JSONArray ownerArray = new JSONArray();
        if (poiList != null) {
          for (int i = 0, size = poiList.size(); i < size; i++) {
            MKPoiInfo info = (MKPoiInfo) poiList.get(i);
            // Each POI becomes an object with owner, city, phonenum, lati, longi and address;
            // coordinates go back to degrees, e.g. 39915000 becomes 39.915. A POI that fails to
            // serialize is dropped and the rest are kept.
            JSONObject obj = new JSONObject();
            try {
              obj.put("owner", info.name);
              obj.put("city", info.city);
              obj.put("phonenum", info.phoneNum);
              obj.put("lati", info.pt.getLatitudeE6() / 1E6);
              obj.put("longi", info.pt.getLongitudeE6() / 1E6);
              obj.put("address", info.address);
              ownerArray.put(obj);
            }
            catch (JSONException e) {
              // just ignore
            }
          }
        }

        // The list is stored as a string; with no POIs it is "[]".
        this.owner.results.put("poiList", ownerArray.toString());
        this.owner.callback.onQueryResult(this.owner.results, 0);
      }
      else {
        this.owner.callback.onQueryResult(this.owner.results, 3);
      }
    }
    else {
      this.owner.mapManager.stop();
      this.owner.callback.onQueryResult(this.owner.results, 2);
    }
  }

}
