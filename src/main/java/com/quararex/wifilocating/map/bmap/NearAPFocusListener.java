/*
 * Implements the marker focus callback with an empty body, so a change of focused marker has no
 * effect here.
 */
package com.quararex.wifilocating.map.bmap;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

/**
 * Marker focus changes need nothing beyond the tap listener.
 */
final class NearAPFocusListener implements ItemizedOverlay.OnFocusChangeListener {
  final MapNearAPActivity activity;

  NearAPFocusListener(MapNearAPActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
  }
}
