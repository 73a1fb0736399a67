/*
 * Adapts a list of maps into two-line rows, showing each entry's "key" value above its "city"
 * value. The adapter keeps the list it was given, so the row count follows that list's size. A row
 * view passed back in is reused rather than inflated again.
 */
package com.quararex.wifilocating.map.bmap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridato.wifinder17luyouqi.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索结果列表Adapter
 */
public final class KeyListAdapter extends BaseAdapter {
  private ArrayList list;
  private Context context;

  public KeyListAdapter(Context context, ArrayList list) {
    this.context = context;
    this.list = list;
  }

  @Override
  public final int getCount() {
    return list.size();
  }

  @Override
  public final Object getItem(int position) {
    return list.get(position);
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
              R.layout.nearby_key_list_item, null);
    }
    else {
      orderListcell = (LinearLayout) convertView;
    }

    ((TextView) (orderListcell.getChildAt(0)))
        .setText((CharSequence) ((HashMap) list.get(position)).get("key"));
    ((TextView) (orderListcell.getChildAt(1)))
        .setText((CharSequence) ((HashMap) list.get(position)).get("city"));
    return orderListcell;
  }
}
