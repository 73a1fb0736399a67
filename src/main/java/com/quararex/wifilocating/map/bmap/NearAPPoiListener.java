package com.quararex.wifilocating.map.bmap;

import android.widget.Toast;

import com.baidu.mapapi.MKPoiResult;
import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.netutil.PoiResultCallback;

/**
 * Keyword search result: the APs around the first place found are queried; no place ends the
 * search with a failure message.
 */
final class NearAPPoiListener implements PoiResultCallback {
  final MapNearAPActivity activity;

  NearAPPoiListener(MapNearAPActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onPoiResult(MKPoiResult result, int resultCode) {
    if (resultCode == 0 && result != null && result.getNumPois() > 0) {
      // "poiing" blocks queryNearby, so it is left before the query starts.
      activity.statusTracker.setKeyword("poiEnd");
      MapNearAPActivity.requestNearbyAt(activity, result.getAllPoi().get(0).pt);
    } else {
      activity.statusTracker.setKeyword("poiErr");
      activity.showResultMessage(R.string.act_mapnearap_query_keysearch_fail);
      Toast.makeText(activity, activity.getString(R.string.act_mapnearap_query_keysearch_fail),
          Toast.LENGTH_SHORT).show();
    }
  }
}
