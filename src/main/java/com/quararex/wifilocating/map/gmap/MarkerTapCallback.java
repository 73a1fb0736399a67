package com.quararex.wifilocating.map.gmap;

import org.json.JSONObject;

/**
 * Receives the JSON object and the index of a tapped NearApOverlay marker.
 */
public interface MarkerTapCallback
{
  void onMarkerTap(JSONObject json, int i);
}
