/*
 * Shows one AP on a Baidu map. onCreate reads the SSID and BSSID, sets up the map, a location
 * listener and an MKSearch whose results go to ReverseGeocodeHandler, adds the ad view, and then
 * runs queryApDetail on a worker thread. When the server returns coordinates, queryState becomes 2
 * and DetailLoadRunnable is posted to show them. Otherwise queryState becomes 1 and the device is
 * located on the UI thread. The tracer keyword records the current step, and queryCount numbers
 * each locate, so that timeout threads and refreshLocation can tell whether a step is still
 * pending. paused keeps late callbacks from acting while the screen is hidden.
 */
package com.quararex.wifilocating.map.bmap;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.ads.DomobAdView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.netutil.KeywordMatcher;
import com.quararex.wifilocating.netutil.SearchResultListener;
import com.quararex.wifilocating.netutil.SignUtil;
import com.quararex.wifilocating.ui.activity.support.PoiOverlay;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one AP (extras "ssid" and "bssid") on a Baidu map with its address and nearby POIs. The
 * server is asked for the stored address; when it has no coordinates, the device is located and its
 * position reverse geocoded instead.
 */
public class MapAPDetailActivity extends MapActivity {

    /**
     * True from onPause until the next onResume; posted runnables and timeout threads check it
     * before touching the views.
     */
    boolean paused = false;

    /**
     * Keyword of the current step: "zero", "querying", "queryErr", "queryEnd", "locating",
     * "addring" and others.
     */
    KeywordMatcher tracer = new KeywordMatcher();

    ProgressBar progressBar;

    /** Counts the locates, so a timeout only acts on its own one. */
    static int queryCount = 0;

    /**
     * Created while the activity is constructed on the UI thread, so the runnables posted from
     * worker threads run there.
     */
    Handler workHandler = new Handler();

    View adCloseButton, adContainer;

    BMapManager mapManager;

    LocationListener locationListener;

    /**
     * Filled from the server's answer; a value of exactly 0.0 counts as unknown.
     */
    double lati, longi;

    Location lastLocation;

    MapView mapView;

    PoiOverlay popupHelper;

    Drawable currentIcon;

    JSONArray poiArray;

    MKSearch search;

    LinearLayout dialogContent;

    View dialogWindow;

    String address, city;

    /** 0 no answer yet (or failed), 1 the server knows no position, 2 the server's address is shown. */
    int queryState = 0;

    /** Seven slots: 0 SSID, 1 signal, 2 security, 3 site type, 4 owner, 5 address, 6 phone. */
    ArrayList addrFields;

    String ssid, bssid;

    /**
     * Index into map_address_aptype; slot 3 of addrFields holds its label.
     */
    int siteType = 0;

    /** The edit action: opens the address editor with this AP's details. */
    final void openAddressEditor() {
        // The keys are those MapAPAddressEditActivity reads, including "ower".
        JSONObject info = new JSONObject();
        // The site type goes as its index, while owner, address and phone come from slots 4 to 6.
        try {
            info.put("bssid", bssid);
            info.put("ssid", ssid);
            info.put("lati", lati);
            info.put("longi", longi);
            info.put("city", city == null ? "" : city);
            info.put("poi", poiArray);
            info.put("address", addrFields.get(5));
            info.put("phone", addrFields.get(6));
            info.put("sitetype", siteType);
            info.put("ower", addrFields.get(4));
            info.put("getaddress", false);
            Intent intent = new Intent(this, MapAPAddressEditActivity.class);
            intent.putExtra("addrinfo", info.toString());
            startActivity(intent);
        } catch (JSONException e) {
            // Here put can throw for a NaN or infinite coordinate; the editor is then not opened.
            e.getMessage();
        }
    }

    /** Locates the device again and shows the address found there. */
    final void refreshLocation() {
        // A new locate starts only when no query, locate or address lookup is pending.
        if (!tracer.matchesAny("querying", "locating", "addring")) {
            progressBar.setVisibility(View.VISIBLE);
            // The detail dialog is hidden until the new result is shown.
            dialogWindow.setVisibility(View.GONE);
            startLocating();
        }
    }

    /** The located position's address is looked up next: its 20 s timeout starts. */
    final void startAddressTimeout() {
        // Each call starts its own thread, which checks queryCount and the "addring" keyword when
        // it wakes.
        new AddressQueryTimeoutThread(this).start();
    }

    final void refreshView() {
        mapView.invalidate();
    }

    final void refreshAddressView() {
        // Posted because queryApDetail calls this from a worker thread and the views may only
        // change on the UI thread.
        workHandler.post(new DetailLoadRunnable(this));
    }

    final void resetAddrFields() {
        // A fresh list each time, so values from an earlier answer never survive: slot 0 is the
        // SSID and slots 1 to 6 start as "".
        addrFields = new ArrayList();
        addrFields.add(0, ssid);
        for (int i = 1; i < 7; i++) {
            addrFields.add(i, "");
        }
    }

    final void startLocating() {
        // The keyword and count are set before the timeout thread starts, so it reads this
        // locate's number.
        tracer.setKeyword("locating");
        // Wraps back to 0 after 999999.
        if (++queryCount > 999999) queryCount = 0;
        new DetailLocatingTimeoutThread(this).start();
        // The engine is started before location updates are requested from its manager.
        MapManager.getInstance().engine.start();
        mapManager.getLocationManager().requestLocationUpdates(locationListener);
    }

    final void stopLocating() {
        // Also called from onDestroy, so updates stop even when a locate is still running.
        mapManager.getLocationManager().removeUpdates(locationListener);
    }

    /** No position from the server nor from locating: nothing to show. */
    final void notifyLocationFailed() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.act_mapapaddress_detail_failed), Toast.LENGTH_LONG).show();
    }

    // Adds a label/value row to the dialog content
    static void addAddressRow(MapAPDetailActivity activity, String label, String value) {
        // Each row spans the width, and the label and value each take only their own size.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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
        // The value may wrap onto several lines, for example a long address.
        valueView.setSingleLine(false);
        valueView.setText(value);
        row.addView(labelView);
        row.addView(valueView);
        activity.dialogContent.addView(row);
    }

    // Queries the server for the AP's stored address; runs off the UI thread
    static void queryApDetail(final MapAPDetailActivity activity) {
        // Marks the query as pending, so refreshLocation starts no locate while it runs.
        activity.tracer.setKeyword("querying");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ssid", activity.ssid);
        params.put("bssid", activity.bssid);
        // The signature covers the SSID followed directly by the BSSID, with no separator.
        params.put("sign", SignUtil.signString(activity.ssid + activity.bssid));
        params.put("mapflag", MapManager.getInstance().getMapFlag());
        JSONObject response = null;
        // one retry after a second when no response arrives
        for (int attempt = 1; attempt <= 2 && response == null; attempt++) {
            if (attempt > 1) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
            }
            response = ApiClient.postRequest("http://api.example/app2/apaddrquery.php", params);
        }
        // A null or failed answer resets the state on the UI thread and shows a short toast.
        if (!ApiClient.isSuccessResponse(response)) {
            activity.workHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.tracer.setKeyword("queryErr");
                    activity.queryState = 0;
                    activity.progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, activity.getString(R.string.act_mapapaddress_detail_failed),
                            Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        activity.tracer.setKeyword("queryEnd");
        // Fields are cleared first, so any value the answer lacks stays "".
        activity.resetAddrFields();
        try {
            // A missing key stops the reading at that point, and what was already set stays. If
            // "owner" is missing, the coordinates, address, city and slot 3 are kept, and slots 4
            // to 6 stay "".
            JSONObject data = response.getJSONArray("data").getJSONObject(0);
            activity.lati = data.getDouble("lati");
            activity.longi = data.getDouble("longi");
            activity.address = data.getString("addr");
            activity.city = data.getString("city");
            activity.siteType = data.getInt("sitetype");
            String[] siteTypes = activity.getResources().getStringArray(R.array.map_address_aptype);
            // A site type outside the resource array throws, and the catch below takes it like a
            // missing key.
            activity.addrFields.set(3, siteTypes[activity.siteType]);
            activity.addrFields.set(4, data.getString("owner"));
            activity.addrFields.set(5, data.getString("addr"));
            activity.addrFields.set(6, data.getString("phonenum"));
        } catch (Exception e) {
            // no record: the position is unknown
        }
        // A coordinate of exactly 0.0 counts as unknown; then the device is located instead.
        if (activity.lati != 0.0 && activity.longi != 0.0) {
            activity.queryState = 2;
            activity.refreshAddressView();
        } else {
            activity.queryState = 1;
            // startLocating touches the views and the location manager, so it is posted to the UI
            // thread. When the screen is paused it is skipped, and the refresh button can start it
            // later.
            activity.workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.paused) {
                        activity.startLocating();
                    }
                }
            });
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_map_apdetail_b);

        Bundle bundle = getIntent().getExtras();
        bssid = bundle.getString("bssid");
        ssid = bundle.getString("ssid");
        // The fields exist before any view or the query reads them.
        resetAddrFields();
        // "zero" matches none of the busy keywords, so the refresh button works before the first
        // query starts.
        tracer.setKeyword("zero");

        progressBar = (ProgressBar) findViewById(R.id.act_map_apdetail_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        dialogWindow = findViewById(R.id.map_apdetail_dialog_window);
        dialogContent = (LinearLayout) findViewById(R.id.map_apdetail_dialog_content);
        findViewById(R.id.map_apdetail_btn_edit).setOnClickListener(new EditClickListener(this));
        findViewById(R.id.map_apdetail_btn_locate).setOnClickListener(new RefreshClickListener(this));
        mapView = (MapView) findViewById(R.id.act_map_apdetail_mapview);

        // The engine is started before its map manager is passed to initMapActivity and to the
        // search.
        MapManager.getInstance().engine.start();
        mapManager = MapManager.getInstance().engine.getMapManager();
        initMapActivity(mapManager);
        locationListener = new ApDetailLocationListener(this);
        SearchResultListener listener = new SearchResultListener();
        listener.setAddrCallback(new ReverseGeocodeHandler(this));
        search = new MKSearch();
        search.init(mapManager, listener);

        currentIcon = getResources().getDrawable(R.drawable.ic_map_wifi_current);
        // Bounds are set so the icon draws at its own size wherever it is placed on the map.
        currentIcon.setBounds(0, 0, currentIcon.getIntrinsicWidth(), currentIcon.getIntrinsicHeight());

        adContainer = findViewById(R.id.domob_adcontainer);
        adCloseButton = findViewById(R.id.domob_adclose);
        // Hidden at first; a tap on it hides both the button and the ad container.
        adCloseButton.setVisibility(View.GONE);
        adCloseButton.setOnClickListener(new DetailAdCloseListener(this));
        DomobAdView adView = new DomobAdView(this, "YOUR_DOMOB_PUBLISHER_ID", "320x50");
        adView.setAdEventListener(new AdShowListener(this));
        ((ViewGroup) adContainer).addView(adView);

        // The network query runs off the UI thread; its results reach the views through
        // workHandler.
        new Thread() {
            @Override
            public void run() {
                queryApDetail(MapAPDetailActivity.this);
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open dialog
        if (keyCode == KeyEvent.KEYCODE_BACK && dialogWindow.getVisibility() == View.VISIBLE) {
            dialogWindow.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The engine is stopped while the screen is hidden and started again in onResume.
        MapManager.getInstance().engine.stop();
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        MapManager.getInstance().engine.start();
    }

    @Override
    protected void onDestroy() {
        // Location updates are removed, so the listener gets no fixes after the activity is gone.
        stopLocating();
        super.onDestroy();
    }
}
