/*
 * Map screen that locates the device, asks ApiClient for access points around it and shows them as
 * markers with an info panel. A string state kept in stateTracker orders the steps. onCreate sets
 * zero and posts NearApLocateRunnable; onLocationChanged accepts one fix, sets locEnd and starts
 * NearApQueryThread. runNearbyQuery fills itemsByType and posts NearApRefreshRunnable, and
 * showQueryResult draws the overlays and sets end. showNearby restarts the cycle only from locErr,
 * queryErr or end, and location updates are released after a fix, on pause and on destroy.
 */
package com.quararex.wifilocating.map.gmap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.db.ApInfoStore;
import com.quararex.wifilocating.map.MapLocationListener;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.netutil.KeywordMatcher;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapNearAPActivity extends MapActivity implements MapLocationListener
{
  
  private final String tag = "MapNearAPActivity";
  
  /**
   * Marker categories. Their order is the order in which showQueryResult adds overlays, and each
   * one names a list in itemsByType and an overlay in overlaysByType.
   */
  final String[] overlayTypes = new String[]
  { "lock", "unlock", "free", "current" };
  ApInfoStore apInfoStore;
  MapManager mapManager;
  WifiManager wifiManager;
  
  private LinearLayout msgLayout;
  private TextView msgText;
  private TextView apTotalText;
  /**
   * Per category, the JSON objects kept from the last query; initOverlayLists replaces each list
   * with an empty one.
   */
  Map itemsByType = new HashMap();
  private Map drawablesByType = new HashMap();
  Map overlaysByType = new HashMap();
  MapView mapView;
  private OverlayItem overlayItem = null;
  GeoPoint currentGeoPoint;
  private MapController mapController;
  String apTotalMessage;
  
  /**
   * Static, so it is shared by every instance. startLocateTimeout wraps it.
   */
  static int queryCounter = 0;
  /**
   * Last response from ApiClient.queryNearbyAps, or null when both attempts failed.
   */
  JSONObject nearbyResult;
  /**
   * Set once a response's list parses; while it is true, onLocationChanged does not start another
   * query thread, until clearQuerying resets it.
   */
  boolean querying = false;
  Location currentLocation;
  KeywordMatcher stateTracker = new KeywordMatcher();
  Handler uiHandler = new Handler();
  /**
   * Upper bound on apCount, taken from the response's "limit" field when present; otherwise the
   * previous value stays.
   */
  int queryLimit;
  /**
   * Holds -1 after a failed query; otherwise it counts the current access point plus the list
   * entries kept.
   */
  int apCount;
  RelativeLayout dialogWindow;
  LinearLayout dialogContent;
  boolean paused = false;
  
  int retryCount = 0;
  Handler workHandler = new Handler();
  
  /**
   * Once true, showTotal shows apTotalMessage and ignores its argument, until showMessage clears it.
   */
  boolean hasTotal = false;
  /**
   * SSID and BSSID of the access point connected at onCreate, sent with each query; both stay
   * empty strings when none was connected.
   */
  String currentSsid = "";
  String currentMac = "";
  
  public MapNearAPActivity() {
    super();
  }
  
  static void displayMessage(final MapNearAPActivity activity, final String msg) {
    activity.showMessage(msg);
  }
  
  /**
   * Rebuilds the info panel from one access point's JSON, adds live radio details when they can be
   * found, then shows the panel.
   */
  static void showApInfo(final MapNearAPActivity activity, final JSONObject object) {
    try {
      activity.dialogContent.removeAllViews();
      String[] signalLevels = activity.getResources().getStringArray(R.array.wifi_signal);
      String ssid = object.getString("ssid");
      List<ScanResult> scanResults = activity.wifiManager.getScanResults();
      // The first scan result whose SSID matches, ignoring case, adds a signal label and the
      // frequency; calculateSignalLevel with 4 levels yields 0 to 3, so the wifi_signal array
      // needs at least four entries.
      if (scanResults != null) {
        for (ScanResult result : scanResults) {
          if (result.SSID != null && result.SSID.equalsIgnoreCase(ssid)) {
            object.put("rssi", signalLevels[WifiManager.calculateSignalLevel(result.level, 4)]);
            object.put("frequency", "" + result.frequency);
            break;
          }
        }
      }
      AccessPoint ap = LocationHolder.getInstance().getConnectedAccessPoint();
      // Link speed and IP address come from the current connection only when the connected network
      // has the same SSID; formatIpAddress turns the int address into dotted form.
      if (ap != null && ap.ssid.equalsIgnoreCase(ssid)) {
        WifiInfo info = GlobalApplication.getInstance().getWifiManager().getConnectionInfo();
        if (info != null) {
          object.put("linkspeed", "" + info.getLinkSpeed());
          object.put("ipaddress", "" + Formatter.formatIpAddress(info.getIpAddress()));
        }
      }
      // empty keys leave the matching label unused
      String[] keys = { "ssid", "security", "rssi", "", "linkspeed", "" };
      String[] labels = activity.getResources().getStringArray(R.array.map_apinfo_dialog_content);
      LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      lineParams.setMargins(0, 5, 0, 5);
      // A key the object lacks makes getString throw, and the inner catch skips only that row;
      // labels[i] is a format string that receives the value.
      for (int i = 0; i < keys.length; i++) {
        try {
          String value = object.getString(keys[i]);
          if (value != null && !value.equalsIgnoreCase("")) {
            TextView view = new TextView(activity);
            view.setLayoutParams(lineParams);
            view.setTextSize(15.0F);
            view.setTextColor(Color.argb(255, 255, 255, 255));
            view.setText(String.format(labels[i], value));
            activity.dialogContent.addView(view);
          }
        }
        catch (Exception e) {
        }
      }
      // Full contact rows are used when a non-empty "address" exists; otherwise a non-empty "addr"
      // gives an address row and, if "poi" is non-empty, a second row.
      if (object.has("address") && !object.getString("address").equalsIgnoreCase("")) {
        String[] contactKeys = { "owner", "address", "sitetype", "phonenum" };
        String[] contactLabels = activity.getResources().getStringArray(R.array.map_apinfo_dialog_contact);
        for (int i = 0; i < contactKeys.length; i++) {
          // Each of owner, address, sitetype and phonenum gets a label-and-value row only when it
          // is present and non-empty, using the label at the same index.
          if (object.has(contactKeys[i]) && !object.getString(contactKeys[i]).equalsIgnoreCase("")) {
            String label = contactLabels[i];
            String value = object.getString(contactKeys[i]);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout row = new LinearLayout(activity);
            row.setLayoutParams(rowParams);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.TOP);
            TextView labelView = new TextView(activity);
            labelView.setLayoutParams(textParams);
            labelView.setTextSize(15.0F);
            labelView.setTextColor(Color.argb(255, 255, 255, 255));
            labelView.setText(label);
            TextView valueView = new TextView(activity);
            valueView.setLayoutParams(textParams);
            valueView.setTextSize(15.0F);
            valueView.setTextColor(Color.argb(255, 255, 255, 255));
            valueView.setSingleLine(false);
            valueView.setText(value);
            row.addView(labelView);
            row.addView(valueView);
            activity.dialogContent.addView(row);
          }
        }
      }
      else if (object.has("addr") && !object.getString("addr").equalsIgnoreCase("")) {
        String addr = object.getString("addr");
        String poi = object.getString("poi");
        if (addr != null && !addr.equalsIgnoreCase("")) {
          LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
          LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
          rowParams.setMargins(0, 5, 0, 5);
          LinearLayout addrRow = new LinearLayout(activity);
          addrRow.setLayoutParams(rowParams);
          addrRow.setOrientation(LinearLayout.HORIZONTAL);
          TextView addrLabel = new TextView(activity);
          addrLabel.setLayoutParams(textParams);
          addrLabel.setTextSize(15.0F);
          addrLabel.setTextColor(Color.argb(255, 255, 255, 255));
          // The format receives an empty string, so only the label text shows; the value sits in
          // its own view beside it.
          addrLabel.setText(String.format(activity.getString(R.string.act_mapnearap_info_address), ""));
          TextView addrValue = new TextView(activity);
          addrValue.setLayoutParams(textParams);
          addrValue.setGravity(Gravity.LEFT);
          addrValue.setTextSize(15.0F);
          addrValue.setTextColor(Color.argb(255, 255, 255, 255));
          addrValue.setText(addr);
          addrRow.addView(addrLabel);
          addrRow.addView(addrValue);
          activity.dialogContent.addView(addrRow);
          if (poi != null && !poi.equalsIgnoreCase("")) {
            LinearLayout poiRow = new LinearLayout(activity);
            poiRow.setLayoutParams(rowParams);
            poiRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView poiLabel = new TextView(activity);
            poiLabel.setLayoutParams(textParams);
            addrValue.setGravity(Gravity.LEFT);
            poiLabel.setTextSize(15.0F);
            poiLabel.setTextColor(Color.argb(255, 255, 255, 255));
            poiLabel.setText(String.format(activity.getString(R.string.act_mapnearap_info_poi), ""));
            TextView poiValue = new TextView(activity);
            poiValue.setLayoutParams(textParams);
            poiValue.setTextSize(15.0F);
            poiValue.setTextColor(Color.argb(255, 255, 255, 255));
            poiValue.setText(poi);
            poiRow.addView(poiLabel);
            poiRow.addView(poiValue);
            activity.dialogContent.addView(poiRow);
          }
        }
      }
      // Reached only when no uncaught JSON error occurred above; otherwise the outer catch leaves
      // the panel's visibility unchanged.
      activity.dialogWindow.setVisibility(View.VISIBLE);
    }
    catch (Exception e) {
    }
  }
  
  public void btnBack(final View view) {
    this.finish();
  }
  
  public void centerCurrent(final View view) {
    // Does nothing until a location has produced currentGeoPoint.
    if (currentGeoPoint != null) {
      mapView.getController().setCenter(currentGeoPoint);
    }
  }
  
  public void clickNoop(final View view) {
    
  }
  
  /**
   * Switches the bar from the total to a message and clears hasTotal, so the next showTotal uses
   * its own argument again.
   */
  private void showMessage(final String msg) {
    hasTotal = false;
    apTotalText.setVisibility(View.GONE);
    msgText.setText(msg);
    msgLayout.setVisibility(View.VISIBLE);
  }
  
  /**
   * Fresh lists drop the items of the previous query; call this before filling itemsByType.
   */
  final void initOverlayLists() {
    for (final String s : overlayTypes) {
      itemsByType.put(s, new ArrayList());
    }
  }
  
  public void hideDialog(final View view) {
    dialogWindow.setVisibility(View.GONE);
  }
  
  final void showTotal(final String msg) {
    String msgFinal = hasTotal ? apTotalMessage : msg;
    msgLayout.setVisibility(View.GONE);
    apTotalText.setText(msgFinal + "  ");
    apTotalText.setVisibility(View.VISIBLE);
  }
  
  /**
   * Builds a marker drawable and an overlay for each type, each overlay with the same tap
   * listener.
   */
  private void initOverlays() {
    drawablesByType.put("current", getResources().getDrawable(R.drawable.ic_map_wifi_current));
    drawablesByType.put("lock", getResources().getDrawable(R.drawable.ic_map_wifi_lock));
    drawablesByType.put("unlock", getResources().getDrawable(R.drawable.ic_map_wifi_unlock));
    drawablesByType.put("free", getResources().getDrawable(R.drawable.ic_map_wifi_free));
    // Each call builds new overlays and replaces those in overlaysByType, so markers from an
    // earlier run are not reused.
    for (Iterator it = drawablesByType.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      String t = (String) e.getKey();
      Drawable d = (Drawable) e.getValue();
      // Setting bounds to the intrinsic size makes each marker draw at its natural size; a
      // Drawable without bounds has an empty area.
      d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
      NearApOverlay overlay = new NearApOverlay(d);
      overlay.setSelectedKey(t);
      overlay.setTapCallback(new NearApTapListener(this));
      overlaysByType.put(t, overlay);
    }  
  }
  
  final void scheduleLocate() {
    uiHandler.post(new NearApLocateRunnable(this));
  }
  
  /**
   * Counts each locate started from any instance, then starts NearApTimeoutThread.
   */
  static void startLocateTimeout(final MapNearAPActivity activity) {
    // the counter wraps around to stay within six digits
    if (++queryCounter > 999999) {
      queryCounter = 0;
    }
    new NearApTimeoutThread(activity).start();
  }
  
  /**
   * Resets querying so the next accepted fix may start a new query; the result is always false.
   */
  static boolean clearQuerying(final MapNearAPActivity activity) {
    activity.querying = false;
    return false;
  }
  
  /**
   * Blocking query that may also sleep for a second, so it belongs off the UI thread. It does
   * nothing while the state is locating, locErr or querying. Otherwise it always ends by posting
   * NearApRefreshRunnable. currentLocation must be non-null. A null response sets queryErr.
   * Any response sets queryEnd, even if its "state" is not 0.
   */
  static void runNearbyQuery(final MapNearAPActivity activity) {
    // Example: a second call while the first is still querying returns here without posting
    // anything.
    if (!activity.stateTracker.matchesAny("locating", "locErr", "querying")) {
      activity.stateTracker.setKeyword("querying");
      int attempts = 0;
      // at most two attempts, one second apart
      while (true) {
        attempts++;
        // Coordinates are sent as their decimal string forms.
        activity.nearbyResult = ApiClient.queryNearbyAps(String.valueOf(activity.currentLocation.getLatitude()),
            String.valueOf(activity.currentLocation.getLongitude()), "2", activity.currentSsid, activity.currentMac);
        if (activity.nearbyResult != null) {
          try {
            // A malformed "limit" is ignored, and queryLimit keeps its previous value.
            if (activity.nearbyResult.has("limit")) {
              activity.queryLimit = activity.nearbyResult.getInt("limit");
            }
          }
          catch (Exception e) {
          }
          break;
        }
        if (attempts > 1) {
          break;
        }
        try {
          Thread.sleep(1000L);
        }
        catch (InterruptedException e) {
        }
      }
      if (activity.nearbyResult == null) {
        // Holds -1 on failure; showQueryResult checks the queryErr state rather than this count.
        activity.apCount = -1;
        activity.stateTracker.setKeyword("queryErr");
      }
      else {
        activity.apCount = 0;
        int state;
        try {
          // A missing or non-integer "state" becomes -1, so no markers are built, apCount stays 0
          // and the no-results message follows.
          state = activity.nearbyResult.getInt("state");
        }
        catch (JSONException e) {
          e.printStackTrace();
          state = -1;
        }
        if (state == 0) {
          String[] siteTypes = activity.getResources().getStringArray(R.array.map_address_aptype);
          int typeCount = siteTypes.length;
          activity.initOverlayLists();
          // Removes old markers from the overlays before the new lists are filled; this needs
          // initOverlays to have populated overlaysByType.
          activity.clearOverlays();
          if (activity.nearbyResult.has("current")) {
            try {
              JSONObject current = activity.nearbyResult.getJSONObject("current");
              double lat = current.getDouble("lati");
              double lon = current.getDouble("longi");
              // Degrees become integer microdegrees: for example, 31.2304 gives 31230400, and the
              // cast truncates toward zero.
              activity.currentGeoPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
              if (current.has("sitetype")) {
                int siteType = current.getInt("sitetype");
                // Index 0 and out-of-range codes keep their number; for example, with 5 labels,
                // code 3 becomes siteTypes[3] while 7 stays 7.
                if (siteType > 0 && siteType < typeCount) {
                  current.put("sitetype", siteTypes[siteType]);
                }
              }
              ((List) activity.itemsByType.get("current")).add(current);
              activity.apCount++;
            }
            catch (JSONException e) {
              e.printStackTrace();
            }
          }
          if (activity.nearbyResult.has("list")) {
            JSONArray list = null;
            int count = 0;
            try {
              list = activity.nearbyResult.getJSONArray("list");
              count = list.length();
              activity.querying = true;
            }
            catch (JSONException e) {
            }
            // When "list" is present but unreadable, count stays 0 and no items are read.
            for (int i = 0; i < count; i++) {
              try {
                JSONObject item = list.getJSONObject(i);
                // both coordinates must be present
                item.getDouble("lati");
                item.getDouble("longi");
                // A missing or non-integer securityLevel stays -1 and the item goes to the unlock
                // list; only 0 goes to free.
                int securityLevel = -1;
                try {
                  securityLevel = item.getInt("securityLevel");
                }
                catch (Exception e) {
                }
                if (item.has("sitetype")) {
                  int siteType = item.getInt("sitetype");
                  if (siteType > 0 && siteType < typeCount) {
                    item.put("sitetype", siteTypes[siteType]);
                  }
                }
                switch (securityLevel) {
                  case 0:
                    ((List) activity.itemsByType.get("free")).add(item);
                    break;
                  default:
                    ((List) activity.itemsByType.get("unlock")).add(item);
                    break;
                }
                activity.apCount++;
              }
              catch (JSONException e) {
                e.printStackTrace();
              }
              // The limit counts the current access point too: with a limit of 20 and a current
              // entry, at most 19 list items are kept. The check also runs after an item that
              // failed to parse.
              if (activity.apCount >= activity.queryLimit) {
                break;
              }
            }
          }
        }
        activity.stateTracker.setKeyword("queryEnd");
      }
      activity.uiHandler.post(new NearApRefreshRunnable(activity));
    }
  }
  
  /**
   * Shows the outcome on the UI: an error message and toast, the markers and total, or a
   * no-results message. It then stops location updates and sets end, which lets showNearby start
   * again.
   */
  static void showQueryResult(final MapNearAPActivity activity) {
    if (activity.stateTracker.matchesKeyword("queryErr")) {
      activity.showTotal(activity.getString(R.string.act_mapnearap_query_failed));
      Toast.makeText(activity, activity.getString(R.string.act_mapnearap_toast_nowifi), Toast.LENGTH_LONG).show();
    }
    else if (activity.apCount > 0) {
      // Overlays are added only for categories that have items, in overlayTypes order.
      activity.mapView.getOverlays().clear();
      for (String type : activity.overlayTypes) {
        if (((List) activity.itemsByType.get(type)).size() > 0) {
          ((NearApOverlay) activity.overlaysByType.get(type)).addJsonItems((List) activity.itemsByType.get(type));
          activity.mapView.getOverlays().add((NearApOverlay) activity.overlaysByType.get(type));
        }
      }
      // Centers on the location used for the query, replacing any point taken from the response's
      // current entry.
      activity.currentGeoPoint = new GeoPoint((int) (activity.currentLocation.getLatitude() * 1E6),
          (int) (activity.currentLocation.getLongitude() * 1E6));
      activity.mapView.getController().setCenter(activity.currentGeoPoint);
      // Reaching queryLimit selects the act_mapnearap_ap_total_jia format, otherwise
      // act_mapnearap_ap_total is used; both receive the count, so limit 20 with apCount 20 takes
      // the first.
      if (activity.apCount >= activity.queryLimit) {
        activity.apTotalMessage = String.format(activity.getString(R.string.act_mapnearap_ap_total_jia),
            Integer.valueOf(activity.apCount));
      }
      else {
        activity.apTotalMessage = String.format(activity.getString(R.string.act_mapnearap_ap_total),
            Integer.valueOf(activity.apCount));
      }
      activity.hasTotal = true;
      activity.showTotal(activity.apTotalMessage);
    }
    else {
      activity.showTotal(activity.getString(R.string.act_mapnearap_query_noap));
    }
    activity.releaseLocation();
    activity.stateTracker.setKeyword("end");
  }
  
  @Override
  protected boolean isRouteDisplayed() {
    return false;
  }
  
  @Override
  public void onCreate(final Bundle icicle) {
    super.onCreate(icicle);
    
    setContentView(R.layout.act_map_nearby_g);
    
    mapManager = MapManager.getInstance();
    wifiManager = (WifiManager) getSystemService(android.content.Context.WIFI_SERVICE);
    apInfoStore = GlobalApplication.getInstance().getApInfoStore();
    
    // Registers every state name stateTracker is later set to; starting at zero means showNearby
    // ignores taps until a locate fails or a query ends.
    stateTracker.addKeyword("zero", "activity begin to run");
    stateTracker.addKeyword("locating", "begin to locate");
    stateTracker.addKeyword("locEnd", "location is end");
    stateTracker.addKeyword("locErr", "location is failed");
    stateTracker.addKeyword("querying", "querying the nearby AP");
    stateTracker.addKeyword("queryEnd", "that query nearby AP is end");
    stateTracker.addKeyword("queryErr", "that query nearby AP is failed");
    stateTracker.addKeyword("end", "activity begin to end");
    stateTracker.setKeyword("zero");
    
    // The lists must exist before any query or refresh reads itemsByType.
    initOverlayLists();
    
    msgLayout = (LinearLayout) findViewById(R.id.act_map_nearby_msg_layout);
    msgText = (TextView) findViewById(R.id.act_map_nearby_msg_text);
    apTotalText = (TextView) findViewById(R.id.act_map_nearby_aptotal);
    mapView = (MapView) findViewById(R.id.act_map_nearby_mapview);
    mapView.setClickable(true);
    
    mapController = mapView.getController();
    currentLocation = GlobalApplication.getInstance().getLastKnownLocation();
    // Falls back to the last fix of the best enabled provider with no power or accuracy demands;
    // if there is no such provider, the location stays null and the map is only zoomed.
    if (null == currentLocation) {
      LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      Criteria c = new Criteria();
      c.setPowerRequirement(Criteria.NO_REQUIREMENT);
      c.setAccuracy(Criteria.NO_REQUIREMENT);
      String p = lm.getBestProvider(c, true);
      currentLocation = p == null ? null : lm.getLastKnownLocation(p);
    }
    if (null != currentLocation) {
      int lat = (int) (currentLocation.getLatitude() * 1E6);
      int lon = (int) (currentLocation.getLongitude() * 1E6);
      currentGeoPoint = new GeoPoint(lat, lon);
      mapController.animateTo(currentGeoPoint);
    }
    mapController.setZoom(16);
    // From here on, fixes reach onLocationChanged; onDestroy hands the callback back.
    mapManager.setLocationCallback(this);
    
    AccessPoint ap = LocationHolder.getInstance().getConnectedAccessPoint();
    if (null != ap) {
      currentSsid = ap.ssid;
      currentMac = ap.bssid;
    }
    
    // Overlays are built before scheduleLocate, so clearOverlays and showQueryResult find an
    // overlay for every type.
    initOverlays();
    dialogWindow = (RelativeLayout) findViewById(R.id.map_nearby_dialog_window);
    dialogContent = (LinearLayout) findViewById(R.id.map_nearby_dialog_content);
    
    scheduleLocate();
  }
  
  /**
   * Called after an accepted fix, after each shown result, on pause and on destroy.
   */
  final void releaseLocation() {
    mapManager.gLocationManager.stopUpdates();
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    releaseLocation();
    mapManager.gLocationManager.clearLocationCallback(this);
  }
  
  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    boolean ret = false;
    // Back first closes an open info panel; only a later press reaches the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && dialogWindow.getVisibility() == View.VISIBLE) {
      dialogWindow.setVisibility(View.GONE);
      ret = true;
    }
    else {
      ret = super.onKeyDown(keyCode, event);
    }
    return ret;
  }
  
  @Override
  public final void onLocationChanged(Location location) {
    // Only the first non-null fix of a locate run is used: after it the state is locEnd, and fixes
    // are also refused while the state is locErr or querying.
    if ((null != location) && !stateTracker.matchesAny("locEnd", "locErr", "querying")) {
      if ("locEnd".equalsIgnoreCase(stateTracker.getKeyword()))
        return;
      double lat = location.getLatitude();
      double lon = location.getLongitude();
      currentGeoPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
      overlayItem = new OverlayItem(currentGeoPoint, "", "");
      mapController.setZoom(16);
      mapController.animateTo(currentGeoPoint);
      try {
        mapView.getController().setCenter(currentGeoPoint);
        mapView.getController().setZoom(16);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      stateTracker.setKeyword("locEnd");
      // Skipped while querying is true; in that case only the map moves and updates are released.
      if (!querying) {
        mapView.getOverlays().clear();
        // New overlays are built because the old ones were detached from the map just before.
        initOverlays();
        currentLocation = location;
        showMessage(getString(R.string.act_mapnearap_msg_querying));
        new NearApQueryThread(this).start();
      }
      // Updates stop after the accepted fix, whether or not a query was started.
      releaseLocation();
    }
  }
  
  public void showNearby(final View view) {
    // Restarts only from a finished or failed run, so taps during locating or querying are
    // ignored.
    if (stateTracker.matchesAny("locErr", "queryErr", "end")) {
      scheduleLocate();
    }
  }
  
  @Override
  protected void onPause() {
    // Stops network updates while the screen is hidden; onResume does not restart them.
    releaseLocation();
    paused = true;
    super.onPause();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    paused = false;
  }
  
  final void clearOverlays() {
    for (String s : overlayTypes) {
      NearApOverlay overlay = (NearApOverlay) overlaysByType.get(s);
      // The size is read once because each removeFirst shrinks the overlay; for example, 3 items
      // give 3 removals.
      int size = overlay.size();
      for (int i = 0; i < size; i++) {
        overlay.removeFirst();
      }
    }
  }
}
