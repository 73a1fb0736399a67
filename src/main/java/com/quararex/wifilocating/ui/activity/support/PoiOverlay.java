package com.quararex.wifilocating.ui.activity.support;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access point markers on a Baidu map. items and jsonItems are parallel by index, so a tapped
 * marker maps back to its JSON object (null for a marker added without one).
 */
public final class PoiOverlay extends ItemizedOverlay<OverlayItem> {

    private List<OverlayItem> items = new ArrayList<OverlayItem>();
    private List<JSONObject> jsonItems = new ArrayList<JSONObject>();
    private HashMap<String, Object> values = new HashMap<String, Object>();
    private String label;
    private String[] fields;
    private ItemClickListener tapListener;
    private OnFocusChangeListener overlayListener;
    private int selected = -1;

    public PoiOverlay(Drawable drawable) {
        super(drawable);
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    /** Security labels by securityLevel, for items that carry no "security" text. */
    public final void setFields(String[] fields) {
        this.fields = fields;
    }

    public final void setTapListener(ItemClickListener tapListener) {
        this.tapListener = tapListener;
    }

    public final void setOverlayListener(OnFocusChangeListener overlayListener) {
        this.overlayListener = overlayListener;
    }

    public final void clear() {
        items.clear();
        jsonItems.clear();
        selected = -1;
        populate();
    }

    /** Replaces the markers by the given APs; an AP without lati/longi is skipped. */
    public final void setItems(List<JSONObject> list) {
        items.clear();
        jsonItems.clear();
        selected = -1;
        for (JSONObject json : list) {
            try {
                GeoPoint point = new GeoPoint((int) (json.getDouble("lati") * 1E6),
                        (int) (json.getDouble("longi") * 1E6));
                if (!json.has("security") && fields != null) {
                    int level = json.optInt("securityLevel", -1);
                    if (level >= 0 && level < fields.length) {
                        json.put("security", fields[level]);
                    }
                }
                items.add(new OverlayItem(point, label, ""));
                jsonItems.add(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final void addItem(GeoPoint point, JSONObject json) {
        items.add(new OverlayItem(point, label, ""));
        jsonItems.add(json);
    }

    /** Re-reads the markers after they changed. */
    public final void refreshItems() {
        populate();
    }

    @Override
    protected final OverlayItem createItem(int i) {
        return items.get(i);
    }

    @Override
    public final int size() {
        return items.size();
    }

    @Override
    protected final boolean onTap(int i) {
        selected = i;
        if (overlayListener != null) {
            overlayListener.onFocusChanged(this, items.get(i));
        }
        if (tapListener == null) {
            return false;
        }
        tapListener.onItemClick(jsonItems.get(i), i);
        return true;
    }

    /**
     * Takes a reverse geocode result if it is for this overlay's tapped marker: keeps the address
     * as "addr" and the first POI name as "poi", in its values and in the marker's JSON.
     */
    public final boolean handleAddrInfo(MKAddrInfo info) {
        if (info == null || info.geoPt == null || selected < 0 || selected >= items.size()) {
            return false;
        }
        GeoPoint point = items.get(selected).getPoint();
        if (point.getLatitudeE6() != info.geoPt.getLatitudeE6()
                || point.getLongitudeE6() != info.geoPt.getLongitudeE6()) {
            return false;
        }
        String poi = info.poiList != null && !info.poiList.isEmpty() ? info.poiList.get(0).name : null;
        values.put("addr", info.strAddr);
        values.put("poi", poi);
        JSONObject json = jsonItems.get(selected);
        if (json != null) {
            try {
                json.put("addr", info.strAddr);
                json.put("poi", poi);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public final Object getValue(String key) {
        return values.get(key);
    }
}
