/*
 * Shows a map of Wi-Fi access points near the user, the map center or a picked place, and a
 * details dialog for a tapped point. queryNearbyAt checks a point, centers the map on it and
 * starts NearAPSearchThread. The static queryNearby fetches the server list on that thread, sorts
 * the entries into per-category lists and posts QueryResultTask to mainHandler. showQueryResult
 * then builds PoiOverlays on the map from those lists. statusTracker holds the current phase as a
 * keyword, and queryNearby will not start while a locate, search or query is in progress. Lookups
 * started from other screens set flags in onActivityResult, and onResume acts on them.
 */
package com.quararex.wifilocating.map.bmap;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.ads.DomobAdView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.netutil.AddrResultCallback;
import com.quararex.wifilocating.netutil.KeywordMatcher;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.netutil.PoiResultCallback;
import com.quararex.wifilocating.netutil.SearchResultListener;
import com.quararex.wifilocating.netutil.StringUtils;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;
import com.quararex.wifilocating.ui.activity.support.PoiOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapNearAPActivity extends MapActivity {
    /**
     * Parsed reply of the latest nearby request. It is written on the search thread by queryNearby
     * and is null when both attempts got no reply.
     */
    JSONObject queryResult;
    String totalText;
    LocationListener locationListener;
    MyLocationOverlay myLocationOverlay;
    MapView mapView;
    BMapManager mapManager;
    WifiManager wifiManager;
    MKSearch mkSearch;
    boolean paused = false;

    private static MapNearAPActivity instance = null;
    /**
     * Returns the responseData of the most recently constructed activity. It needs an instance to
     * have been built first, because instance starts as null.
     */
    public static final HashMap getResponseData() { return instance.responseData; }
    public MapNearAPActivity() {
        // Records the newest activity in the static field so that getResponseData can reach its
        // data.
        instance = this;
    }
    
    // Raw data of the last nearby query
    HashMap responseData = new HashMap<String, Object>();
    
    RelativeLayout adContainer; ImageView adCloseButton;
    DomobAdView adView;

    // A simple state machine
    KeywordMatcher statusTracker = new KeywordMatcher();
    private KeywordMatcher selfTracker = new KeywordMatcher();
    
    /**
	 * Results of the last nearby query.
	 *     
	 *     Key: the category of PoiOverlay.
	 *     Value: The list of APs (JSONObject) in that category.
     */
    Map resultLists = new HashMap<String, List<JSONObject>>();
    /**
     * One PoiOverlay per category, built in onCreate from categoryIcons. Its keys are the same
     * four names as wifiCategories, so a lookup by any name in wifiCategories finds an overlay.
     */
    Map overlayMap = new HashMap<String, PoiOverlay>();
    
    // Handlers
    Handler mainHandler = new Handler();
    Handler workHandler = new Handler();
    
    /*
     *  Set once a result text is shown, so later result messages
     *  won't replace it until the next loading message
     */
    private boolean hasError = false;
    /**
     * centerPoint is where the map recenters after a query. When userPoint is non-null,
     * showQueryResult draws a position marker at it on top of the category overlays.
     */
    GeoPoint centerPoint = null, userPoint = null;
    
    /**
     * SSID and BSSID of the connected network, filled in by startLocating. They are sent with a
     * query only in "location" mode.
     */
    String currentSsid = "", currentMac = "";
    
    /**
     * Static, so every instance of the activity shares the same counter. startLocateTimeout bumps
     * it each time.
     */
    static int refreshCount = 0;
    int spareCounter = 0;
    /**
     * Filled in by onActivityResult and used in onResume. Each flag is cleared before its work
     * runs, so a result is handled once.
     */
    private boolean keySearchPending = false;
    private String searchCity = "", searchAddress = "";
    private boolean nearbyPicked = false;
    /**
     * Row indexes returned by the nearby list screen. If they are equal, the user picked the
     * current network; otherwise clickedIndex indexes the stored "nearby_wifi_list".
     */
    private int clickedIndex = 0,
    			curIndex = 0;
    
    // Result callback
    private SearchResultListener searchListener;
    private AddrResultCallback addrCallback;
    private PoiResultCallback poiCallback;

    /**
     * AP chosen from the nearby list. showQueryResult adds it back after it clears the map
     * overlays, so it stays visible across a refresh.
     */
    ApInfoOverlay selectedOverlay = null;

    // Overlay categories
    final String[] wifiCategories = new String[] { "lock", "unlock", "free", "current", };
    /**
     * Marker drawable for each category. onCreate fills it, and its entries become the overlays in
     * overlayMap.
     */
    private Map categoryIcons = new HashMap<String, Drawable>();

    // For managing views dynamically
    RelativeLayout dialogWindow;
    LinearLayout dialogContent;
    private TextView resultView;
    private LinearLayout loadingView;
	/**
	 * apLimit is the "limit" value from the reply and caps how many APs are kept. apCount is the
	 * number kept by the last query, or -1 when no reply came.
	 */
	int apLimit;
	int apCount;

    /**
     * Switches the status area to the spinner with the given text and clears hasError. This lets
     * the next result message show again.
     */
    private void showLoadingMessage(int msgId) {
        // Show loading message
        hasError = false;
        // The second child of the loading layout holds the text; the first child is not touched
        // here.
        TextView tv = (TextView)(loadingView.getChildAt(1));
        tv.setText(getString(msgId));
        loadingView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
    }
    
    /**
     * Entry point for any nearby query on the main thread. A bad point is reported at once;
     * otherwise the network work is handed to a new NearAPSearchThread.
     */
    private void queryNearbyAt(GeoPoint point) {
        // GeoPoint stores micro-degrees. For example, latitude 39904200 becomes 39.9042 degrees.
        double lati = point.getLatitudeE6() / 1e6, longi = point.getLongitudeE6() / 1e6;
        
        // A coordinate of exactly zero on either axis counts as no fix. The query is not sent, and
        // the tracker becomes "poiErr".
        if (lati == 0 || longi == 0) {
            statusTracker.setKeyword("poiErr");
            showResultMessage(R.string.act_mapnearap_query_failed);
            Toast.makeText(this, R.string.act_mapnearap_query_failed, Toast.LENGTH_SHORT).show();
        } else {
            showLoadingMessage(R.string.act_mapnearap_msg_querying);
            
            // Save center location
            centerPoint = new GeoPoint((int)(lati * 1e6), (int)(longi * 1e6));
            MapManager.getInstance().engine.center = centerPoint;
            MapManager.getInstance().engine.start();
            mapView.getController().setCenter(centerPoint);
            // The search runs on its own thread because queryNearby makes network calls and can
            // sleep for a second.
            new NearAPSearchThread(MapNearAPActivity.this, lati, longi).start();
        }
    }
    
    /**
     *  Query the APs near the given coordinates and sort them by category.
     *  The result is shown on the main thread afterwards.
     */
    static void queryNearby(final MapNearAPActivity activity, double lati, double longi) {
        // Stays 0 when the reply has no "list" or it cannot be read, so the AP loop below does
        // nothing.
        int listLength = 0;
        // Refuses to start while another phase is active or has just failed. In that case no
        // result task is posted and the screen keeps its current message.
        if (activity.statusTracker.matchesAny(new String[] { "locating", "locErr", "poiing", "poiErr", "querying", })) {
            return;
        }
        
        // Marks the query as active so that a second call made meanwhile returns at the check
        // above.
        activity.statusTracker.setKeyword("querying");
        
        // Try twice, one second apart
        int attempt = 0;
        while (true) {
            attempt++;
            // Only in "location" mode are the connected network's SSID and MAC sent. For a refresh
            // or a key search, empty strings go in their place.
            if (MapManager.getInstance().engine.mode.matchesKeyword("location")) {
                GlobalApplication.getInstance().prepareQuery();
                activity.queryResult = ApiClient.queryNearbyAps(String.valueOf(lati), String.valueOf(longi), "2",
                        activity.currentSsid, activity.currentMac);
            } else {
                GlobalApplication.getInstance().prepareQuery();
                activity.queryResult = ApiClient.queryNearbyAps(String.valueOf(lati), String.valueOf(longi), "2",
                        "", "");
            }
            
            // Any reply ends the retries even if its state is not 0. A bad or missing "limit"
            // leaves apLimit at its earlier value.
            if (activity.queryResult != null) {
                try {
                    if (activity.queryResult.has("limit")) {
                        activity.apLimit = activity.queryResult.getInt("limit");
                    }
                } catch (Exception e) {
                }
                break;
            }
            // At most two requests are made. The first failure sleeps one second and retries, and
            // the second failure stops.
            if (attempt > 1) {
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
        }
        
        // apCount of -1 marks "no reply", unlike 0, which means a reply came with no usable APs.
        if (activity.queryResult == null) {
            activity.apCount = -1;
            activity.statusTracker.setKeyword("queryErr");
        } else {
            activity.apCount = 0;
            int state;
            // A reply without a numeric "state" is read as -1 and ends as "queryErr", the same as
            // a server error.
            try {
                state = activity.queryResult.getInt("state");
            } catch (JSONException e) {
                e.printStackTrace();
                state = -1;
            }
            
            // On success the category lists are replaced with empty ones, and the old markers are
            // cleared on the main thread.
            if (state == 0) {
                String[] siteTypes = activity.getResources().getStringArray(R.array.map_address_aptype);
                int siteTypeCount = siteTypes.length;
                activity.initCategoryLists();
                // The overlays are shown on the map, so they are cleared on the main thread.
                activity.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.resetCategoryOverlays();
                    }
                });
                
                // The server's entry for the connected network is kept in responseData for other
                // screens. It also becomes the only member of the "current" category.
                if (activity.queryResult.has("current")) {
                    try {
                        JSONObject current = activity.queryResult.getJSONObject("current");
                        activity.responseData.put("nearby_current_wifi", current);
                        if (current.has("sitetype")) {
                            int siteType = current.getInt("sitetype");
                            // Only codes from 1 to length-1 are replaced with their names. For
                            // example, with 5 names, code 3 becomes siteTypes[3], while codes 0
                            // and 5 stay numbers.
                            if (siteType > 0 && siteType < siteTypeCount) {
                                current.put("sitetype", siteTypes[siteType]);
                            }
                        }
                        ((List) activity.resultLists.get("current")).add(current);
                        activity.apCount++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                if (activity.queryResult.has("list")) {
                    JSONArray list = null;
                    try {
                        list = activity.queryResult.getJSONArray("list");
                        activity.responseData.put("nearby_wifi_list", list);
                        // The array is also stored in responseData, so row indexes from the list
                        // screen line up with this array.
                        listLength = list.length();
                    } catch (JSONException e) {
                    }
                    
                    for (int index = 0; index < listLength; index++) {
                        try {
                            JSONObject ap = list.getJSONObject(index);
                            // Both coordinates are required
                            ap.getDouble("lati");
                            ap.getDouble("longi");
                            int securityLevel = -1;
                            try {
                                securityLevel = ap.getInt("securityLevel");
                            } catch (Exception e) {
                            }
                            if (ap.has("sitetype")) {
                                int siteType = ap.getInt("sitetype");
                                if (siteType > 0 && siteType < siteTypeCount) {
                                    ap.put("sitetype", siteTypes[siteType]);
                                }
                            }
                            // securityLevel 0 goes to "free". Any other value, including -1 when
                            // the field is missing, goes to "unlock". This loop never adds to
                            // "lock" or "current".
                            switch (securityLevel) {
                                case 0:
                                    ((List) activity.resultLists.get("free")).add(ap);
                                    break;
                                default:
                                    ((List) activity.resultLists.get("unlock")).add(ap);
                                    break;
                            }
                            activity.apCount++;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                        // The cap counts the current network too. With apLimit 20 and a "current"
                        // entry, apCount starts at 1, so at most 19 list entries are kept.
                        if (activity.apCount >= activity.apLimit) {
                            break;
                        }
                    }
                }
                activity.statusTracker.setKeyword("queryEnd");
            } else {
                activity.statusTracker.setKeyword("queryErr");
            }
        }
        
        // Posted on both success and error, so the screen always leaves the loading state once a
        // query has started.
        activity.mainHandler.post(new QueryResultTask(activity));
    }
    
    /**
     *  Take the address of the first overlay that accepts the reverse geocode result
     */
    static void onAddrInfo(MapNearAPActivity activity, MKAddrInfo info) {
        // Gives the reverse-geocode result to every category overlay. handleAddrInfo runs for each
        // one, but only the first overlay that accepts it provides the address and POI name.
        String address = null;
        int categoryCount = activity.wifiCategories.length;
        String poiName = null;
        for (int i = 0; i < categoryCount; i++) {
            PoiOverlay overlay = (PoiOverlay) activity.overlayMap.get(activity.wifiCategories[i]);
            if (overlay.handleAddrInfo(info) && address == null) {
                address = (String) overlay.getValue("addr");
                poiName = (String) overlay.getValue("poi");
            }
        }
        // When no overlay accepted the result, address stays null and addAddressInfo adds no row.
        activity.addAddressInfo(address, poiName);
    }
    
    /**
     *  Fill the dialog with the details of an AP and show it
     */
    static void showApInfoDialog(MapNearAPActivity activity, JSONObject apData) {
        // Any exception not caught below, such as an AP without "ssid", skips the final
        // setVisibility, so the dialog stays hidden.
        try {
            // Rows from a previously shown AP are removed first, so each dialog shows a single AP.
            activity.dialogContent.removeAllViews();
            String[] signalLevels = activity.getResources().getStringArray(R.array.wifi_signal);
            String ssid = apData.getString("ssid");
            
            // Signal and frequency from the scan results
            List<ScanResult> scanResults = activity.wifiManager.getScanResults();
            if (scanResults != null) {
                for (ScanResult result : scanResults) {
                    if (result.SSID != null && result.SSID.equalsIgnoreCase(ssid)) {
                        // calculateSignalLevel with 4 levels returns 0 to 3, so the wifi_signal
                        // array needs at least four entries. Only the first scan result with a
                        // matching SSID (any case) is used. The values are written into apData
                        // itself, so they stay on the passed object.
                        apData.put("rssi", signalLevels[WifiManager.calculateSignalLevel(result.level, 4)]);
                        apData.put("frequency", "" + result.frequency);
                        break;
                    }
                }
            }
            
            // Link details when connected to this AP
            AccessPoint connectedAp = LocationHolder.getInstance().getConnectedAccessPoint();
            // Link speed and IP address are added only when the AP's SSID matches the connected
            // network, ignoring case.
            if (connectedAp != null && connectedAp.ssid.equalsIgnoreCase(ssid)) {
                WifiInfo connectionInfo = GlobalApplication.getInstance().getWifiManager().getConnectionInfo();
                if (connectionInfo != null) {
                    apData.put("linkspeed", "" + connectionInfo.getLinkSpeed());
                    apData.put("ipaddress", "" + Formatter.formatIpAddress(connectionInfo.getIpAddress()));
                }
            }
            
            // Each key pairs by index with a format in map_apinfo_dialog_content, so both arrays
            // must keep the same order. A key that is empty or missing from apData makes getString
            // throw, and the inner catch skips only that row.
            String[] infoKeys = new String[] { "ssid", "security", "rssi", "", "linkspeed", "", };
            String[] infoFormats = activity.getResources().getStringArray(R.array.map_apinfo_dialog_content);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowLp.setMargins(0, 5, 0, 5);
            int infoCount = infoKeys.length;
            for (int i = 0; i < infoCount; i++) {
                try {
                    String value = apData.getString(infoKeys[i]);
                    if (value != null && !value.equalsIgnoreCase("")) {
                        TextView infoText = new TextView(activity);
                        infoText.setLayoutParams(rowLp);
                        infoText.setTextSize(15);
                        infoText.setTextColor(Color.argb(255, 255, 255, 255));
                        infoText.setText(String.format(infoFormats[i], value));
                        activity.dialogContent.addView(infoText);
                    }
                } catch (Exception e) {
                }
            }
            
            // Address data is used in this order: contact details supplied with the AP, then a
            // stored "addr"/"poi" pair, then an asynchronous reverse geocode.
            if (apData.has("address") && !apData.getString("address").equalsIgnoreCase("")) {
                // Contact info supplied with the AP
                String[] contactKeys = new String[] { "owner", "address", "sitetype", "phonenum", };
                String[] contactLabels = activity.getResources().getStringArray(R.array.map_apinfo_dialog_contact);
                int contactCount = contactKeys.length;
                for (int i = 0; i < contactCount; i++) {
                    // Each contact key pairs by index with a label in map_apinfo_dialog_contact.
                    // Empty values are left out, so a row appears only for fields that are
                    // present.
                    if (apData.has(contactKeys[i]) && !apData.getString(contactKeys[i]).equalsIgnoreCase("")) {
                        String labelText = contactLabels[i];
                        String value = apData.getString(contactKeys[i]);
                        LinearLayout.LayoutParams displayLp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        
                        LinearLayout rowLayout = new LinearLayout(activity);
                        rowLayout.setLayoutParams(displayLp);
                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                        rowLayout.setGravity(Gravity.TOP);
                        
                        TextView label = new TextView(activity);
                        label.setLayoutParams(labelLp);
                        label.setTextSize(15);
                        label.setTextColor(Color.argb(255, 255, 255, 255));
                        label.setText(labelText);
                        
                        TextView valueText = new TextView(activity);
                        valueText.setLayoutParams(labelLp);
                        valueText.setTextSize(15);
                        valueText.setTextColor(Color.argb(255, 255, 255, 255));
                        valueText.setSingleLine(false);
                        valueText.setText(value);
                        
                        rowLayout.addView(label);
                        rowLayout.addView(valueText);
                        activity.dialogContent.addView(rowLayout);
                    }
                }
            } else if (apData.has("addr") && !apData.getString("addr").equalsIgnoreCase("")) {
                // A blank "poi" is passed as null, so addAddressInfo adds only the address row.
                if (apData.has("poi") && !apData.getString("poi").equalsIgnoreCase("")) {
                    activity.addAddressInfo(apData.getString("addr"), apData.getString("poi"));
                } else {
                    activity.addAddressInfo(apData.getString("addr"), null);
                }
            } else {
                // No address known, look it up from the coordinates
                activity.initSearchService();
                // The dialog opens now without an address. The reverse-geocode result arrives
                // through searchListener's address callback and is added later by onAddrInfo.
                activity.mkSearch.reverseGeocode(new GeoPoint((int)(1e6 * apData.getDouble("lati")),
                        (int)(1e6 * apData.getDouble("longi"))));
            }
            
            // Shown last, so the dialog appears only after all synchronous rows have been added.
            activity.dialogWindow.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }
    
    private void showErrorText(String msg) {
        // Sets hasError, which showLoadingMessage clears. Until then, showResultMessage keeps the
        // text already shown. This is also used for the success total.
        hasError = true;
        resultView.setText(msg);
        resultView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }
    
    /**
     *  Add address info to the dialog
     */
    final void addAddressInfo(String address, String poiName) {
        // An address that is null or blank adds nothing, and the POI name is then ignored too.
        if (address == null || address.equalsIgnoreCase(""))
            return;
        
        LinearLayout.LayoutParams displayLp  = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams labelLp  = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The same margined params are reused for both rows. Only their values are read when each
        // view is added.
        displayLp.setMargins(0, 5, 0, 5);
        
        LinearLayout rowLayout = new LinearLayout(this);
        rowLayout.setLayoutParams(displayLp);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        TextView label = new TextView(this);
        label.setLayoutParams(labelLp);
        label.setTextSize(15);
        label.setTextColor(Color.argb(255, 255, 255, 255));
        // The label's format gets an empty argument, so only its fixed text is shown.
        label.setText(String.format(getString(R.string.act_mapnearap_info_address), ""));
        
        TextView addrText = new TextView(this);
        addrText.setLayoutParams(labelLp);
        addrText.setGravity(Gravity.LEFT);
        addrText.setTextSize(15);
        addrText.setTextColor(Color.argb(255, 255, 255, 255));
        addrText.setText(address);
        
        rowLayout.addView(label);
        rowLayout.addView(addrText);
        dialogContent.addView(rowLayout);

        // The POI row is optional. The address row above stays even when no name is given.
        if (poiName == null || poiName.equalsIgnoreCase(""))
            return;
        
        rowLayout = new LinearLayout(this);
        rowLayout.setLayoutParams(displayLp);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        label = new TextView(this);
        label.setLayoutParams(labelLp);
        addrText.setGravity(Gravity.LEFT);
        label.setTextSize(15);
        label.setTextColor(Color.argb(255, 255, 255, 255));
        label.setText(String.format(getString(R.string.act_mapnearap_info_poi), ""));
        
        addrText = new TextView(this);
        addrText.setLayoutParams(labelLp);
        addrText.setTextSize(15);
        addrText.setTextColor(Color.argb(255, 255, 255, 255));
        addrText.setText(poiName);
        
        rowLayout.addView(label);
        rowLayout.addView(addrText);
        dialogContent.addView(rowLayout);
    }
    
    /**
     *  Show a result message unless a result text is already shown
     */
    final void showResultMessage(int msgId) {
        // Visibility is switched even when the text is kept, so the loading spinner always goes
        // away.
        if (! hasError) {
            resultView.setText(getString(msgId));
        }
            
        resultView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }
    
    /**
     * Static bridge so code outside the instance can reach the private queryNearbyAt.
     */
    static void requestNearbyAt(MapNearAPActivity activity, GeoPoint point) {
        activity.queryNearbyAt(point);
    }
    
    /**
     *  Initialize category lists
     */
    final void initCategoryLists() {
        // Puts a new empty list under every category name. Any reference kept to an old list no
        // longer sees new results.
        int categoryCount = wifiCategories.length;
        for (int i = 0; i < categoryCount; i++) {
            resultLists.put(wifiCategories[i], new ArrayList<JSONObject>());
        }
    }
    
    /**
     *  Show the query result on the map
     */
    static void showQueryResult(MapNearAPActivity activity) {
        // Runs on the main thread after a query. It replaces all map overlays with the new
        // markers, then puts back the selected AP and the user position.
        MapManager.getInstance().engine.refresh();
        // On a failed query the overlays from the last good result stay on the map, and only the
        // message and toast change.
        if (activity.statusTracker.matchesKeyword("queryErr")) {
            activity.showResultMessage(R.string.act_mapnearap_query_failed);
            Toast.makeText(activity, activity.getString(R.string.act_mapnearap_toast_nowifi), Toast.LENGTH_LONG).show();
            return;
        }
        
        if (activity.apCount > 0) {
            // All overlays are removed, including the my-location overlay added by startLocating.
            // Then only categories that have APs are added, in wifiCategories order.
            activity.mapView.getOverlays().clear();
            activity.mapView.setDrawOverlayWhenZooming(true);
            activity.mapView.getController().setZoom(16);
            int categoryCount = activity.wifiCategories.length;
            for (int i = 0; i < categoryCount; i++) {
                List items = (List) activity.resultLists.get(activity.wifiCategories[i]);
                if (items.size() > 0) {
                    PoiOverlay overlay = (PoiOverlay) activity.overlayMap.get(activity.wifiCategories[i]);
                    overlay.setItems(items);
                    overlay.refreshItems();
                    activity.mapView.getOverlays().add(overlay);
                }
            }
            activity.mapView.getController().setCenter(activity.centerPoint);
            
            // The list was cut at the limit
            if (activity.apCount >= activity.apLimit) {
                // Reaching the limit uses the "total_jia" string to show that more APs may exist.
                // For example, apLimit 20 and apCount 20 picks it, while apCount 12 uses the plain
                // total.
                activity.totalText = String.format(activity.getString(R.string.act_mapnearap_ap_total_jia),
                        Integer.valueOf(activity.apCount));
            } else {
                activity.totalText = String.format(activity.getString(R.string.act_mapnearap_ap_total),
                        Integer.valueOf(activity.apCount));
            }
            // Shown through showErrorText, so the total sets hasError and later result messages
            // keep it until the next loading message.
            activity.showErrorText(activity.totalText);
        } else {
            activity.mapView.getOverlays().clear();
            activity.mapView.setDrawOverlayWhenZooming(true);
            activity.mapView.getController().setZoom(16);
            activity.mapView.getController().setCenter(activity.centerPoint);
            // Covers a reply with state 0 but no usable APs. apCount is 0 here, since -1 only
            // comes with "queryErr".
            activity.showErrorText(activity.getString(R.string.act_mapnearap_query_noap));
        }
        
        // Added after the clear so that the AP picked from the nearby list survives the overlay
        // rebuild.
        if (activity.selectedOverlay != null) {
            activity.mapView.getOverlays().add(activity.selectedOverlay);
        }
        if (activity.userPoint != null) {
            DrawableOverlay userOverlay = new DrawableOverlay(activity,
                    activity.getResources().getDrawable(R.drawable.ic_map_loc_pos), activity.userPoint);
            activity.mapView.getOverlays().add(userOverlay);
        }
        activity.mapView.invalidate();
        // "end" is not among the keywords that block queryNearby, so the next query can start.
        activity.statusTracker.setKeyword("end");
    }
    
    /**
     *  Locate the user and query the APs nearby
     */
    public void btnLocation(View v) {
        // Ignored while a locate or query is already running. Otherwise the old selection is
        // dropped and a locate starts, along with its timeout thread.
        if (!statusTracker.matchesAny(new String[] { "locating", "querying", })) {
            selectedOverlay = null;
            
            startLocating();
            startLocateTimeout();
        }
    }
    
    public void btnRefresh(View v) {
        // Replaces the current keyword with "refreshing". This is not among the keywords
        // queryNearby refuses, so a refresh can run even after an earlier locate or search.
        statusTracker.setKeyword("refreshing");
        selectedOverlay = null;
        
        // "map center" mode makes queryNearby send empty SSID and MAC, and queries around whatever
        // the user is looking at.
        MapManager.getInstance().engine.mode.setKeyword("map center");
        centerPoint = mapView.getMapCenter();
        queryNearbyAt(centerPoint);
    }
    
    public void btnSwitchmode(View v) {
        // Nothing opens until a query has stored data. The list screen needs the stored
        // "nearby_wifi_list".
        if (responseData.isEmpty()) {
            return;
        }
        
        Object nearbyData = responseData.get("nearby_wifi_list");
        if (nearbyData != null) {
            openActivityByIndex(LIST_REQ_NEARBY);
        }
    }
    
    public void btnSearchkey(View v) {
        openActivityByIndex(LIST_REQ_KEYSEARCH);
    }

    /**
     *  Make sure the event won`t propagate to upper layer
     *  @param v View to click
     */
    public void clickNoop(View v) {
    }

    public void hideDialog(View v) {
        dialogWindow.setVisibility(View.GONE);
    }
    
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    // Request codes of the started activities
    private static final int LIST_REQ_NEARBY = 0;
    private static final int LIST_REQ_KEYSEARCH = 1;
    
    /**
     *  Start a activity
     */
    private void openActivityByIndex(int index) {
        // The index doubles as the request code, so onActivityResult can tell which screen
        // replied.
        Intent intent = null;
        switch(index) {
            case LIST_REQ_NEARBY:
                intent = new Intent(this, BusinessNearbyActivity.class);
                break;
            case LIST_REQ_KEYSEARCH:
                intent = new Intent(this, MapKeySearchActivity.class);
                break;
        }
        
        startActivityForResult(intent, index);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both flags are cleared first, so a cancelled screen also drops any earlier request. The
        // actual work waits for onResume, which runs after this callback.
        keySearchPending = false;
        nearbyPicked = false;
        
        switch(requestCode) {
            case LIST_REQ_NEARBY:
                switch(resultCode) {
                case RESULT_OK:
                    nearbyPicked = true;
                    
                    // "clkNo" is the tapped row and "curNo" is the row of the current network.
                    // onResume compares them to choose where to take the AP from.
                    Bundle nearbyData = data.getExtras();
                    clickedIndex = nearbyData.getInt("clkNo");
                    curIndex = nearbyData.getInt("curNo");
                    break;
                }
                break;
            case LIST_REQ_KEYSEARCH:
                switch (resultCode) {
                case RESULT_OK:
                    keySearchPending = true;
                    
                    Bundle keyData = data.getExtras();
                    // City and keyword for the POI search started in onResume. An empty "addr"
                    // makes that search fail at once.
                    searchCity = keyData.getString("city");
                    searchAddress = keyData.getString("addr");
                    break;
                }
                break;
        }
    }
    
    /**
     * Called when the activity is first created.
     * @param savedInstanceState If the activity is being
	 *        re-initialized after previously being shut down then this
	 *        Bundle contains the data it most recently supplied in
	 *        onSaveInstanceState(Bundle). <b>Note: Otherwise it is
	 *        null.</b>
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {        
        // The map engine has to be started before its manager is fetched, and initMapActivity
        // needs that manager before the MapView is used.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map_nearby_b);
        wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);

        // "onCreate" makes the first onResume start locating instead of just restarting the
        // engine.
        statusTracker.setKeyword("onCreate");
        selfTracker.matchesKeyword("self");
        
        // Get views
        loadingView = (LinearLayout)findViewById(R.id.act_map_nearby_msg_loading);
        resultView = (TextView)findViewById(R.id.act_map_nearby_msg_result);
        
        dialogWindow = (RelativeLayout)findViewById(R.id.map_nearby_dialog_window);
        dialogContent = (LinearLayout)findViewById(R.id.map_nearby_dialog_content);
        mapView = (MapView)findViewById(R.id.act_map_nearby_mapview);

        // Initialize map manager
        MapManager.getInstance().engine.start();
        mapManager = MapManager.getInstance().engine.getMapManager(); 
        super.initMapActivity(mapManager);

        // Initialize search callbacks
        addrCallback = new NearAPAddressListener(this);
        poiCallback = new NearAPPoiListener(this);
        searchListener = new SearchResultListener();
        searchListener.setAddrCallback(addrCallback);
        searchListener.setPoiCallback(poiCallback);
        // MKSearch is created here, but it is initialized with the listener only in
        // initSearchService, right before each search.
        mkSearch = new MKSearch();
        
        // Reset category lists
        initCategoryLists();
        
        // For different WiFi list
        categoryIcons.put("current", getResources().getDrawable(R.drawable.ic_map_wifi_current));
        categoryIcons.put("lock", getResources().getDrawable(R.drawable.ic_map_wifi_lock));
        categoryIcons.put("unlock", getResources().getDrawable(R.drawable.ic_map_wifi_unlock));
        categoryIcons.put("free", getResources().getDrawable(R.drawable.ic_map_wifi_free));
        
        // Bind icons with overlays
        for(Iterator iterator = categoryIcons.entrySet().iterator();  iterator.hasNext();) {
            Map.Entry e = (Map.Entry)iterator.next();
            String key = (String)e.getKey();
            Drawable value = (Drawable)e.getValue();
            
            // Gives each marker its natural size as bounds. A Drawable with empty bounds draws
            // nothing.
            value.setBounds(0, 0, value.getIntrinsicWidth(), value.getIntrinsicHeight());
            
            // Each category gets its own overlay with shared tap and focus listeners. Marker
            // fields are labeled with the wifi_security strings.
            PoiOverlay overlay = new PoiOverlay(value);
            overlay.setLabel(key);
            overlay.setFields(getResources().getStringArray(R.array.wifi_security));
            overlay.setTapListener(new NearAPTapListener(this));
            overlay.setOverlayListener(new NearAPFocusListener(this));
            overlayMap.put(key, overlay);
        }
        
        // Registered with the location manager in startLocating and removed in onDestroy.
        locationListener = new NearAPLocationListener(this);
        
        // Initialize Domob
        adContainer = (RelativeLayout)findViewById(R.id.domob_adcontainer);
        adCloseButton = (ImageView)findViewById(R.id.domob_adclose);
        
        adCloseButton.setVisibility(View.GONE);
        // The close button starts hidden. NearAPCloseListener handles taps on it.
        adCloseButton.setOnClickListener(new NearAPCloseListener(this));
        
        adView = new DomobAdView(this, "YOUR_DOMOB_PUBLISHER_ID", "320x50");
        adView.setAdEventListener(new NearAPAdListener(this));
        adContainer.addView(adView);
    }

    @Override
    protected void onDestroy() {
        // Stops location updates and the my-location overlay so nothing keeps running after the
        // activity is gone.
        mapManager.getLocationManager().removeUpdates(locationListener);
        if (myLocationOverlay != null) {
            myLocationOverlay.disableMyLocation();
            myLocationOverlay.disableCompass();
        }
        super.onDestroy();
    }

    /**
     *  Handle back key for going from panel to main screen
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the AP dialog first, and only exits the screen when the dialog is not open.
        boolean result = false;
        
        // Back key handler
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                dialogWindow.getVisibility() == View.VISIBLE) {
            dialogWindow.setVisibility(View.GONE);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }

    @Override
    protected void onPause() {
        // The map engine is stopped while the screen is not visible. Each branch of onResume
        // starts it again.
        MapManager.getInstance().engine.stop();
        paused = true;
        
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        
        // A pending key search has priority over a picked AP and over the first locate. The
        // tracker becomes "poiing", so queryNearby waits until the POI result moves it on.
        if (keySearchPending) {
            keySearchPending = false;

            // User has confirmed key search, now do the job
            statusTracker.setKeyword("poiing");
            MapManager.getInstance().engine.mode.setKeyword("key search");
            
            showLoadingMessage(R.string.act_mapnearap_msg_keysearch);
            
            initSearchService();
            boolean succeed = true;
            // An empty address fails at once without sending a request. A return of -1 from
            // poiSearchInCity is treated the same way. Otherwise results arrive through the
            // callbacks in searchListener.
            if (StringUtils.isEmpty(searchAddress)) {
                succeed = false;
            } else {
                // Asynchronous: results come later through poiCallback. Only a return of -1 counts
                // as an immediate failure.
                int r = mkSearch.poiSearchInCity(searchCity, searchAddress);
                if (r == -1) {
                    succeed = false;
                }
            }
            
            if (!succeed) {
                // Keyword search failed immediately
                statusTracker.setKeyword("poiErr");
                showResultMessage(R.string.act_mapnearap_query_keysearch_fail);
                Toast.makeText(this, getString(R.string.act_mapnearap_query_keysearch_fail), Toast.LENGTH_SHORT).show();
            }
        } else if (nearbyPicked) {
            // Equal indexes mean the current network was picked. The map just centers on it; no
            // new query is made.
            nearbyPicked = false;

            // User has picked an AP to query, get its location and center on it
            MapManager.getInstance().engine.start();
            try {
                if (clickedIndex == curIndex) {
                    // Only the current wifi showed in map
                    JSONObject jsonCurrentWifiData = ((List<JSONObject>)(resultLists.get("current"))).get(0);
                    GeoPoint point = new GeoPoint((int)(jsonCurrentWifiData.getDouble("lati") * 1e6),
                            (int)(jsonCurrentWifiData.getDouble("longi") * 1e6));
                    mapView.getController().setCenter(point);
                    
                    // Remove selected overlay of previous Overlay present on map.
                    if (selectedOverlay != null) {
                        // Only one selected marker is kept. The previous one is removed before the
                        // new one is added.
                        mapView.getOverlays().remove(selectedOverlay);
                    }
                    
                    // Should show detailed AP info in PopUpView
                    selectedOverlay = new ApInfoOverlay(this, jsonCurrentWifiData.toString());
                    mapView.getOverlays().add(selectedOverlay);
                } else {
                    // AP has been selected
                    JSONArray jsonNearbyWifiList = (JSONArray)(responseData.get("nearby_wifi_list"));
                    // clickedIndex indexes the stored server array, which has the same order as
                    // the list screen.
                    JSONObject jsonWifiData = jsonNearbyWifiList.getJSONObject(clickedIndex);
                    
                    // Selected AP data copied to ApInfoOverlay
                    selectedOverlay = new ApInfoOverlay(this, jsonWifiData.toString());
                    
                    // selectedOverlay is set before the query so that showQueryResult re-adds it
                    // after it clears the overlays.
                    GeoPoint point = new GeoPoint((int)(jsonWifiData.getDouble("lati") * 1e6),
                            (int)(jsonWifiData.getDouble("longi") * 1e6));
                    queryNearbyAt(point); // Fetch the current list ot NearAP data
                }
            } catch (JSONException e) {
            }
        } else if (statusTracker.matchesKeyword("onCreate")) {
            // Runs on the first resume after onCreate, so the screen opens by locating the user.
            startLocating();
            startLocateTimeout();
        } else {
            // Don't rewire my location overlay
            MapManager.getInstance().engine.start();
        }
        statusTracker.matchesKeyword("onResume");
    }
    
    /**
     *  Prepare MKSearch with the search result listener
     */
    final void initSearchService() {
        // Restarts the engine before each search, because onPause may have stopped it.
        MapManager.getInstance().engine.start();
        mkSearch.init(mapManager, searchListener);
    }

	/**
     * Start locating: center the map on the last known location and
     * add a MyLocationOverlay.
     */
    final void startLocating() {
        // Mode "location" makes the following query send the connected network's SSID and MAC.
        statusTracker.setKeyword("locating");
        MapManager.getInstance().engine.mode.setKeyword("location");
        showLoadingMessage(R.string.act_mapnearap_msg_locating);
        
        // location state
        AccessPoint apData = LocationHolder.getInstance().getConnectedAccessPoint();
        // When no network is connected, the SSID and MAC from an earlier locate are kept.
        if (apData != null) {
            currentSsid = apData.ssid;
            currentMac = apData.bssid;
        }

        // Center map at first location
        Location location = GlobalApplication.getInstance().getLastKnownLocation();
        // The last known fix centers the map right away, before any new location update arrives.
        if (location != null) {
            centerPoint = new GeoPoint((int)(location.getLatitude() * 1e6),
                    (int)(location.getLongitude() * 1e6));
            mapView.getController().setCenter(centerPoint);
        }
        
        // The old my-location overlay is disabled before a new one replaces it, so only one
        // overlay tracks the position.
        MapManager.getInstance().engine.stop();
        if (myLocationOverlay != null) {
            myLocationOverlay.disableMyLocation();
            myLocationOverlay.disableCompass();
        }
        myLocationOverlay = new MyLocationOverlay(this, mapView);
        // Updates go to NearAPLocationListener, which this activity does not unregister until
        // onDestroy.
        mapManager.getLocationManager().requestLocationUpdates(locationListener);

        // Show my location and compass on map start
        myLocationOverlay.enableMyLocation();
        myLocationOverlay.enableCompass();
        MapManager.getInstance().engine.refresh();

        mapView.setDrawOverlayWhenZooming(true);
        mapView.getController().setZoom(16);
        // The overlay stays on the map until showQueryResult clears the overlays for the next
        // result.
        mapView.getOverlays().add(myLocationOverlay);
    }
    
    /**
     *  Start the NearAP locate timeout thread
     */
    private void startLocateTimeout() {
        // Counts locate attempts and wraps to 0 after 999999. For example, 999999 plus one is
        // 1000000, which resets the counter to 0.
        if (++refreshCount > 999999) refreshCount = 0;
        new NearAPTimeoutThread(this).start();
    }

    /**
     * Clear all ApInfo markers on map
     */
    final void resetCategoryOverlays() {
        // Empties the markers of every category overlay. It is posted to the main thread from
        // queryNearby because the map draws these overlays.
        int categoryCount = wifiCategories.length;
        for (int i = 0; i < categoryCount; i++) {
            ((PoiOverlay)overlayMap.get(wifiCategories[i])).clear();
        }
    }
}
