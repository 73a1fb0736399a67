/*
 * Backs the nearby-business list with rows read from the activity's nearbyWifiList JSON array at
 * call time, so the row count and content follow whatever array the activity holds. Each row shows
 * a lock-state icon with a type label, a title and an address. Views are found by child index, so
 * the adapter depends on the exact layout tree of nearby_business_list_item.
 */
package com.quararex.wifilocating.map.bmap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.netutil.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class BusinessListAdapter extends BaseAdapter {
  private Context context;
  final BusinessNearbyActivity activity;

  public BusinessListAdapter(BusinessNearbyActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }

  @Override
  public final int getCount() {
    return activity.nearbyWifiList.length();
  }

  @Override
  public final Object getItem(int position) {
    // Returns null rather than throwing when the entry at position is not a JSON object.
    JSONObject json = null;
    try {
      json = activity.nearbyWifiList.getJSONObject(position);
    }
    catch (JSONException e) {
    }
    return json;
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup viewGroup) {
    LinearLayout orderListcell = null;

    if (convertView == null) {
      orderListcell =
          (LinearLayout) LinearLayout.inflate(context,
              R.layout.nearby_business_list_item, null);
    }
    else {
      orderListcell = (LinearLayout) convertView;
    }

    ImageView icon = (ImageView) orderListcell.getChildAt(0);
    LinearLayout textGroup = (LinearLayout) orderListcell.getChildAt(1);
    RelativeLayout ownerGroup = (RelativeLayout) textGroup.getChildAt(0);
    TextView owner = (TextView) ownerGroup.getChildAt(0);
    TextView type = (TextView) ownerGroup.getChildAt(1);
    TextView addr = (TextView) textGroup.getChildAt(1);

    try {
      JSONObject json = activity.nearbyWifiList.getJSONObject(position);
      // A missing or non-integer securityLevel keeps -1 and falls to the default branch, so only
      // an explicit 0 shows as open.
      int securityLevel = -1;
      try {
        securityLevel = json.getInt("securityLevel");
      }
      catch (Exception e) {
        // ignore
      }
      switch (securityLevel) {
      case 0:
        icon.setImageResource(R.drawable.unlock);
        type.setText("开放热点");
        break;
      default:
        icon.setImageResource(R.drawable.ic_key_found);
        type.setText("可解锁热点");
      }

      String ownerText = json.getString("owner");
      // With an owner present, sitetype replaces the security label as the type text; without one,
      // the SSID becomes the title and the security label stays.
      if (StringUtils.isEmpty(ownerText)) {
        owner.setText(json.getString("ssid"));
      }
      else {
        owner.setText(ownerText);
        type.setText(json.getString("sitetype"));
      }
      addr.setText(json.getString("address"));
    }
    catch (JSONException e) {
      // ignore
    }

    return orderListcell;
  }

}
