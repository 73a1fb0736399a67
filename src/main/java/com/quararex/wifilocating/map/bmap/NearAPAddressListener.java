package com.quararex.wifilocating.map.bmap;

import com.baidu.mapapi.MKAddrInfo;
import com.quararex.wifilocating.netutil.AddrResultCallback;

/**
 * Passes a reverse geocode result for a tapped AP to the dialog; a nonzero error does nothing.
 */
final class NearAPAddressListener implements AddrResultCallback {
  final MapNearAPActivity activity;

  NearAPAddressListener(MapNearAPActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onAddrResult(MKAddrInfo info, int error) {
    if (error == 0) {
      MapNearAPActivity.onAddrInfo(activity, info);
    }
  }
}
