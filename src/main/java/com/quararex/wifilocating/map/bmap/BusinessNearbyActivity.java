package com.quararex.wifilocating.map.bmap;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The nearby APs of the map's last query as a list; a tapped row goes back to the map, which then
 * shows that AP.
 */
public class BusinessNearbyActivity extends ListActivity {

  JSONArray nearbyWifiList;

  /**
   * Returns the tapped row as "clkNo" and the connected AP's row as "curNo" (-1 when the connected
   * AP is not in the list).
   */
  static void openItem(BusinessNearbyActivity activity, int position) {
    int current = -1;
    JSONObject currentAp = (JSONObject) MapNearAPActivity.getResponseData().get("nearby_current_wifi");
    for (int i = 0; currentAp != null && i < activity.nearbyWifiList.length(); i++) {
      JSONObject ap = activity.nearbyWifiList.optJSONObject(i);
      if (ap != null && ap.optString("ssid").equals(currentAp.optString("ssid"))
          && ap.optString("bssid").equals(currentAp.optString("bssid"))) {
        current = i;
        break;
      }
    }
    Intent data = new Intent();
    data.putExtra("clkNo", position);
    data.putExtra("curNo", current);
    activity.setResult(RESULT_OK, data);
    activity.finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    nearbyWifiList = (JSONArray) MapNearAPActivity.getResponseData().get("nearby_wifi_list");
    setListAdapter(new BusinessListAdapter(this, this));
    getListView().setOnItemClickListener(new BusinessItemClickListener(this));
  }
}
