/*
 * Handles the geocoder result for the address-edit screen and picks a branch by the activity's
 * tracer keyword. During a reverse geocode it fills the owner suggestions from nearby POI names.
 * During a forward geocode it either submits the address or reports failure. Each branch first
 * replaces the in-progress keyword with its "End" keyword, so AddressEditTimeoutThread no longer
 * finds "revGeoing" or "geoing" once an answer has arrived. Results that carry a nonzero error are
 * ignored here.
 */
package com.quararex.wifilocating.map.bmap;

import android.widget.Toast;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKPoiInfo;
import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.netutil.AddrResultCallback;

import java.util.ArrayList;

final class AddressEditGeocodeListener implements AddrResultCallback {

  final MapAPAddressEditActivity activity;

  AddressEditGeocodeListener(MapAPAddressEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onAddrResult(MKAddrInfo res, int error) {

    if (error == 0) {
      if (activity.tracer.matchesKeyword("revGeoing")) {
        activity.tracer.setKeyword("revGeoEnd");
        ArrayList poiList = res.poiList;
        // Skipped while paused, so the spinner is not rebuilt for a screen in the background;
        // buildOwnerList runs before any name is appended.
        if (poiList != null && !activity.paused) {
          activity.buildOwnerList();
          for (int i = 0, size = poiList.size(); i < size; i++) {
            MKPoiInfo info = (MKPoiInfo) poiList.get(i);
            activity.ownerList.add(info.name);
          }
          activity.setupOwnerSpinner();
        }
        activity.tracer.setKeyword("end");
      }
      else if (activity.tracer.matchesKeyword("geoing")) {
        activity.tracer.setKeyword("geoEnd");
        if (!activity.paused) {
          boolean sucGeo = false;
          // A null or empty strAddr counts as failure; submit is then enabled again so the user
          // can retry.
          if (error == 0 && res.strAddr != null
              && !res.strAddr.equalsIgnoreCase("")) {
            sucGeo = true;
          }

          if (sucGeo) {
            activity.submitAddress();
          }
          else {
            Toast.makeText(activity,
                activity.getString(R.string.act_mapapaddress_edit_geocode_failed),
                Toast.LENGTH_LONG).show();
            activity.submitButton.setEnabled(true);
          }
          activity.tracer.setKeyword("end");
        }
      }
    }
  }

}
