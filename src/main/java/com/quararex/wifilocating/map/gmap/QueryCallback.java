package com.quararex.wifilocating.map.gmap;

import org.json.JSONObject;

/**
 * Receives a query result object together with an integer value.
 */
public interface QueryCallback
{
  void onQueryResult(JSONObject json, int i);
}
