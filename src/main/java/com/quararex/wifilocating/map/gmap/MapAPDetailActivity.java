/*
 * Shows one access point's record on a map and lets the user edit or share it. onCreate sets up
 * the views, places a provisional marker at the last known location, registers this activity as
 * the location callback and starts the query thread. queryApDetail asks the server for the record,
 * trying at most twice, and fills the coordinates and addrFields. It posts UI work through handler
 * and calls scheduleLocate when coordinates are zero or absent. onLocationChanged then moves the
 * marker and starts a geocode thread. stateTracker records the stage names that queryApDetail
 * checks before running.
 */
package com.quararex.wifilocating.map.gmap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.map.MapLocationListener;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.netutil.KeywordMatcher;
import com.quararex.wifilocating.netutil.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one AP on a Google map. The server is queried for the stored address, and when it has no
 * usable coordinates, scheduleLocate is called.
 */
public class MapAPDetailActivity extends MapActivity implements
        MapLocationListener {

    private MapController mapController;

    MapView mapView;

    private List overlays;

    private Drawable currentIcon;

    SimpleItemOverlay currentOverlay;

    private TextView titleView;

    ProgressBar progressBar;

    RelativeLayout dialogWindow;

    LinearLayout dialogContent;

    /**
     * Seven positional slots: 0 is the SSID, 3 the site-type label, 4 the owner, 5 the address and
     * 6 the phone. Slots 1 and 2 are only ever set to empty strings here.
     */
    ArrayList addrFields;

    String bssid;

    String ssid;

    /**
     * Degrees. A value of 0.0 is treated as no coordinates and leads to locating.
     */
    double latitude;

    double longitude;

    String address;

    String city;

    int siteType;

    private final String tag = "MapAPDetailActivity";

    OverlayItem locationItem = null;

    public GeoPoint geoPoint;

    JSONArray poiArray;

    KeywordMatcher stateTracker = new KeywordMatcher();

    /**
     * Created in the constructor, which runs on the main thread, so posted runnables run on the UI
     * thread even when posted from the query thread.
     */
    final Handler handler;

    MapManager mapManager;

    boolean paused = false;

    boolean hasAddressList = false;

    /**
     * When non-null, openAddressEditor sends it as "addresslist" and sets "getaddress" to true.
     */
    ArrayList addressList = null;

    public MapAPDetailActivity() {
        siteType = 0;
        handler = new Handler();
    }

    // Opens the address editor with the current AP details
    static void openAddressEditor(MapAPDetailActivity activity) {
        // The keys must match MapAPAddressEditActivity.loadArgs, including "ower".
        JSONObject info = new JSONObject();
        try {
            info.put("bssid", activity.bssid);
            info.put("ssid", activity.ssid);
            info.put("lati", activity.latitude);
            info.put("longi", activity.longitude);
            info.put("city", activity.city);
            // JSONObject.put with a null value removes the key, so a null poiArray leaves "poi"
            // out and the editor skips it.
            info.put("poi", activity.poiArray);
            info.put("address", activity.addrFields.get(5));
            info.put("phone", activity.addrFields.get(6));
            info.put("sitetype", activity.siteType);
            info.put("ower", activity.addrFields.get(4));
            // Recomputed on every call from whether addressList is currently set.
            activity.hasAddressList = false;
            if (activity.addressList != null) {
                JSONArray addrArray = new JSONArray();
                for (int i = 0; i < activity.addressList.size(); i++) {
                    addrArray.put(i, activity.addressList.get(i));
                }
                activity.hasAddressList = true;
                info.put("addresslist", addrArray);
            }
            info.put("getaddress", activity.hasAddressList);
            Intent intent = new Intent(activity, MapAPAddressEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("addrinfo", info.toString());
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    // Adds a label/value row to the dialog content
    static void addDialogRow(MapAPDetailActivity activity, String label,
            String value) {
        // Appends one horizontal row to dialogContent: a white 15sp label followed by a value that
        // may wrap onto several lines.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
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

    /**
     * Without force, an existing list is kept. With force, it is replaced by the SSID plus six
     * empty strings, discarding earlier values.
     */
    private void initAddrFields(boolean force) {
        if (!force && addrFields != null) {
            return;
        }
        addrFields = new ArrayList();
        addrFields.add(0, ssid);
        addrFields.add(1, "");
        addrFields.add(2, "");
        addrFields.add(3, "");
        addrFields.add(4, "");
        addrFields.add(5, "");
        addrFields.add(6, "");
    }

    private void startQueryThread() {
        new DetailQueryThread(this).start();
    }

    // Shares SSID and address as plain text, shortened to about 100 characters
    static void shareAddress(MapAPDetailActivity activity) {
        String shownSsid;
        String shownAddress;
        // Example: a 40-character SSID and an 80-character address total 120. The SSID becomes 27
        // characters plus "..." (30), and the address becomes substring(0, 100 - 30 - 3 = 67) plus
        // "..." (70), for 100 in all.
        if ((activity.ssid + activity.address).length() > 100) {
            if (activity.ssid.length() > 30) {
                shownSsid = activity.ssid.substring(0, 27) + "...";
            } else {
                shownSsid = activity.ssid;
            }
            shownAddress = activity.address;
            if (shownSsid.length() + shownAddress.length() > 100) {
                shownAddress = shownAddress.substring(0,
                        100 - shownSsid.length() - 3) + "...";
            }
        } else {
            shownSsid = activity.ssid;
            shownAddress = activity.address;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT,
                activity.getString(R.string.act_mapapaddress_detail_sendto_subject));
        intent.putExtra(Intent.EXTRA_TEXT,
                activity.getString(R.string.act_mapapaddress_detail_sendto_content,
                        shownAddress, shownSsid));
        activity.startActivity(Intent.createChooser(intent,
                activity.getString(R.string.act_mapapaddress_detail_btn_sendto)));
    }

    public final void refreshView() {
        // Posting through handler lets background threads such as the query thread request UI
        // work.
        handler.post(new DetailRefreshRunnable(this));
    }

    final void scheduleLocate() {
        handler.post(new DetailLocateRunnable(this));
    }

    final void releaseLocation() {
        // Called from onPause, so updates stop whenever the screen leaves the foreground. onResume
        // does not restart them.
        mapManager.gLocationManager.stopUpdates();
    }

    // Queries the server for the AP's address details
    static void queryApDetail(MapAPDetailActivity activity) {
        // Does nothing while the tracker matches a query, locate or address lookup, which avoids
        // overlapping work.
        if (!activity.stateTracker.matchesAny("querying", "locating", "addring")) {
            activity.progressBar.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("ssid", activity.ssid);
            params.put("bssid", activity.bssid);
            params.put("sign", SignUtil.signString(activity.ssid + activity.bssid));
            params.put("mapflag", MapManager.getInstance().getMapFlag());
            int attempt = 0;
            JSONObject response;
            // one retry after a second when no response arrives
            while (true) {
                // The first attempt posts; if it returns null, the loop sleeps a second and tries
                // once more. It breaks on a response or once attempt exceeds 1, so at most two
                // requests are made.
                attempt++;
                response = ApiClient.postRequest(
                        "http://api.example/app2/apaddrquery.php", params);
                if (response != null || attempt > 1) {
                    break;
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
            }
            if (ApiClient.isSuccessResponse(response)) {
                JSONObject data;
                try {
                    data = null;
                    // Only the first element of "data" is used. A missing key or an empty or
                    // malformed array leaves data null and is handled as no record.
                    if (response.has("data")) {
                        data = response.getJSONArray("data").getJSONObject(0);
                    }
                } catch (JSONException e) {
                    data = null;
                }
                activity.stateTracker.setKeyword("queryEnd");
                // When no record is found, the coordinates are zeroed, existing fields are kept,
                // and locating starts via scheduleLocate.
                if (data == null) {
                    activity.latitude = 0.0;
                    activity.longitude = 0.0;
                    activity.initAddrFields(false);
                    activity.scheduleLocate();
                    return;
                }
                // Forced reset so slots from a previous record are cleared before filling.
                activity.initAddrFields(true);
                try {
                    activity.latitude = data.getDouble("lati");
                    activity.longitude = data.getDouble("longi");
                    activity.address = data.getString("addr");
                    activity.city = data.getString("city");
                    activity.siteType = data.getInt("sitetype");
                    String[] siteTypes = activity.getResources().getStringArray(
                            R.array.map_address_aptype);
                    activity.addrFields.set(2, "");
                    // siteType indexes the label array, so a value of 2 shows the third label.
                    activity.addrFields.set(3, siteTypes[activity.siteType]);
                    activity.addrFields.set(4, data.getString("owner"));
                    activity.addrFields.set(5, data.getString("addr"));
                    activity.addrFields.set(6, data.getString("phonenum"));
                    activity.refreshView();
                } catch (JSONException e) {
                    // A record missing one of the keys is reported as a failed query.
                    activity.handler.post(new DetailQueryFailedRunnable(activity));
                    return;
                }
                // Locating is skipped only when both values are nonzero; latitude 31.2 with
                // longitude 0.0 still triggers scheduleLocate.
                if (0.0 != activity.latitude && 0.0 != activity.longitude) {
                    return;
                }
                activity.scheduleLocate();
                return;
            }
            // Any unsuccessful response, including null after both attempts, is reported as a
            // failed query.
            activity.handler.post(new DetailQueryFailedRunnable(activity));
        }
    }

    static void resetAddrFields(MapAPDetailActivity activity) {
        activity.initAddrFields(true);
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Degrees to integer microdegrees, truncated by the cast.
            geoPoint = new GeoPoint((int) (latitude * 1E6),
                    (int) (longitude * 1E6));
            locationItem = new OverlayItem(geoPoint, "", "");

            mapController.setZoom(16);
            // Keeps currentOverlay to one item by dropping the old one before adding the new one.
            if (currentOverlay.size() > 0) {
                currentOverlay.removeFirst();
            }
            currentOverlay.addItem(locationItem);

            // overlays holds the list taken from getOverlays in onCreate, so after clearing,
            // currentOverlay is the only overlay.
            this.mapView.getOverlays().clear();
            overlays.add(currentOverlay);
            mapController.animateTo(geoPoint);
            try {
                mapView.getController().setCenter(geoPoint);
                mapView.getController().setZoom(16);
            } catch (Exception localException) {

            }
            // Updates stop after the first fix is handled.
            mapManager.gLocationManager.stopUpdates();
            // POIs from the previous position are cleared before the geocode thread starts.
            poiArray = null;
            new Thread(new DetailGeocodeRunnable(this)).start();
        }
    }

    public void btnBack(View view) {
        finish();
    }

    public void btnReflash(View view) {
        // Hides the dialog and reruns the query; queryApDetail may still skip if the tracker shows
        // work in progress.
        progressBar.setVisibility(View.VISIBLE);
        dialogWindow.setVisibility(View.GONE);
        startQueryThread();
    }

    public void clickNoop(View view) {

    }

    public void hideDialog(View view) {
        if (dialogWindow != null) {
            dialogWindow.setVisibility(View.GONE);
        }
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_map_apdetail_g);
        mapManager = MapManager.getInstance();

        stateTracker.addKeyword("zero", "activity begin to run");
        stateTracker.addKeyword("querying", "querying the nearby AP");
        stateTracker.addKeyword("queryEnd", "that query nearby AP is end");
        stateTracker.addKeyword("queryErr", "that query nearby AP is failed");
        stateTracker.addKeyword("locating", "begin to locate");
        stateTracker.addKeyword("locEnd", "location is end");
        stateTracker.addKeyword("locErr", "location is failed");
        stateTracker.addKeyword("addring", "begin to query address");
        stateTracker.addKeyword("addrEnd", "that query address is end");
        stateTracker.addKeyword("addrErr", "that query address is failed");
        stateTracker.addKeyword("end", "activity begin to end");
        stateTracker.setKeyword("zero");

        Bundle bundle = getIntent().getExtras();
        // Both extras are expected to be present; shareAddress calls ssid.length() directly.
        bssid = bundle.getString("bssid");
        ssid = bundle.getString("ssid");
        // Creates the list here because it is still null, so slot 0 holds the SSID before any
        // query answers.
        initAddrFields(false);

        titleView = (TextView) findViewById(R.id.act_map_ap_address_title);
        progressBar = (ProgressBar) findViewById(R.id.act_map_apdetail_progressBar);
        titleView.setText(getString(R.string.act_mapapaddress_detail_title));
        progressBar.setVisibility(View.VISIBLE);

        Button btnRefresh = (Button) findViewById(R.id.act_map_ap_address_btn_refresh);
        btnRefresh.setVisibility(View.VISIBLE);

        dialogWindow = (RelativeLayout) findViewById(R.id.map_apdetail_dialog_window);
        dialogContent = (LinearLayout) findViewById(R.id.map_apdetail_dialog_content);
        Button ctnEdit = (Button) findViewById(R.id.map_apdetail_btn_edit);
        Button ctnShare = (Button) findViewById(R.id.map_apdetail_btn_share);
        ctnEdit.setOnClickListener(new DetailEditClickListener(this));
        ctnShare.setOnClickListener(new DetailShareClickListener(this));

        mapView = (MapView) findViewById(R.id.act_map_apdetail_mapview);
        mapView.setClickable(true);

        mapController = mapView.getController();
        overlays = mapView.getOverlays();

        currentIcon = getResources()
                .getDrawable(R.drawable.ic_map_wifi_current);
        currentOverlay = new SimpleItemOverlay(currentIcon);
        currentOverlay.setTapListener(new ShowViewCallback(this));
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        criteria.setAccuracy(Criteria.NO_REQUIREMENT);
        // With enabledOnly true, the result is null when no provider is enabled, and then no
        // provisional marker is drawn.
        String provider = lm.getBestProvider(criteria, true);
        Location location = provider == null ? null : lm.getLastKnownLocation(provider);
        if (location != null) {
            // The last known fix is only a provisional marker; onLocationChanged replaces it
            // later.
            GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6),
                    (int) (location.getLongitude() * 1E6));
            locationItem = new OverlayItem(point, "", "");
            currentOverlay.addItem(locationItem);

            mapView.getOverlays().add(currentOverlay);
            mapController.setZoom(16);
            mapController.animateTo(point);
        }
        // Registered before the query thread starts, ahead of any scheduleLocate call the query
        // may make.
        mapManager.setLocationCallback(this);

        startQueryThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updates and removes this activity as callback, so the shared manager keeps no
        // reference to it.
        mapManager.gLocationManager.stopUpdates();
        mapManager.gLocationManager.clearLocationCallback(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with the dialog open only hides the dialog and returns false; the activity
            // stays.
            if (dialogWindow.getVisibility() == View.VISIBLE) {
                dialogWindow.setVisibility(View.GONE);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Location work stops before the pause is recorded.
        releaseLocation();
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

}
