/*
 * Edits one AP's owner, address, phone and site type. onCreate reads every value from the JSON
 * extra and finishes when any value is missing. It then fills the views and reverse geocodes the
 * AP's coordinates under the "revGeoing" step, with AddressEditGeocodeListener receiving the
 * result. Each edit of the owner or address field, and each spinner pick, runs updateSubmitState.
 * Submitting geocodes the typed address under "geoing", and the listener then calls submitAddress,
 * which posts the form on a worker thread and reports back through the handler. The tracer keyword
 * and requestCounter tell a geocode's timeout whether its step is still the current one.
 */
package com.quararex.wifilocating.map.bmap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKSearch;
import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.netutil.KeywordMatcher;
import com.quararex.wifilocating.netutil.SearchResultListener;
import com.quararex.wifilocating.netutil.SignUtil;
import com.quararex.wifilocating.netutil.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for the owner, address, phone and site type of one AP ("addrinfo" extra). The names of the
 * places around the AP (Baidu reverse geocode) are offered as owners; the typed address is
 * geocoded before the form is posted to the server.
 */
public class MapAPAddressEditActivity extends Activity implements TextWatcher {

    /**
     * Holds the keyword of the current geocode step, which startGeoStep sets.
     */
    KeywordMatcher tracer = new KeywordMatcher();

    /**
     * True from onPause until the next onResume.
     */
    boolean paused = false;

    /**
     * Owner suggestions for the spinner; buildOwnerList replaces the whole list rather than
     * clearing it.
     */
    ArrayList ownerList;

    Button submitButton;

    /** Counts the geocode requests, so a timeout only acts on its own one. */
    static int requestCounter = 0;

    Handler handler = new Handler();

    boolean initialSelectionDone = false;

    boolean firstRun = true;

    /**
     * The value actually submitted as owner; the spinner only offers suggestions for it.
     */
    EditText ownerEdit;

    ArrayAdapter ownerAdapter;

    /** The owner given with the AP. */
    String owner;

    private EditText addrEdit;

    private EditText phoneEdit;

    private Spinner siteTypeSpinner;

    private Spinner ownerSpinner;

    private ProgressDialog progressDialog;

    private MKSearch search;

    private String ssid, bssid, address, phone, infoCity, initialAddress, initialPhone;

    /**
     * Position in the map_address_aptype array; position 0 counts as no type chosen and keeps
     * submit disabled.
     */
    private int siteType = 0;

    private double lati, longi;

    /**
     * Every value is required: a missing extra or key throws, the catch returns false, and
     * onCreate then finishes the screen.
     */
    private boolean loadArgs() {
        try {
            JSONObject apInfo = new JSONObject(getIntent().getStringExtra("addrinfo"));
            bssid = apInfo.getString("bssid");
            ssid = apInfo.getString("ssid");
            lati = apInfo.getDouble("lati");
            longi = apInfo.getDouble("longi");
            initialAddress = apInfo.getString("address");
            siteType = apInfo.getInt("sitetype");
            // "ower" is the key MapAPDetailActivity.openAddressEditor writes.
            owner = apInfo.getString("ower");
            initialPhone = apInfo.getString("phone");
            infoCity = apInfo.getString("city");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /** A fresh owner list, starting with the given owner when there is one. */
    final void buildOwnerList() {
        ownerList = new ArrayList();
        // A null or empty owner leaves the list empty, which setupOwnerSpinner answers by hiding
        // the spinner.
        if (!StringUtils.isEmpty(owner)) {
            ownerList.add(owner);
        }
    }

    final void setupOwnerSpinner() {
        // With no entries the spinner stays hidden and gets no adapter.
        if (ownerList.size() == 0) {
            ownerSpinner.setVisibility(View.GONE);
            return;
        }
        ownerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, ownerList);
        ownerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ownerSpinner.setAdapter(ownerAdapter);
        ownerSpinner.setOnItemSelectedListener(new AddressSuggestionSelectedListener(this));
        ownerSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Submit is enabled only when a site type other than position 0 is chosen and both owner and
     * address are non-blank. Phone is optional.
     */
    final void updateSubmitState() {
        // Also stores siteType, address and phone for submitAddress, which is why btnSubmit calls
        // this first.
        siteType = siteTypeSpinner.getSelectedItemPosition();
        address = addrEdit.getText().toString();
        phone = phoneEdit.getText().toString();
        // For example, site type 2, owner "Cafe" and address "   " leave the button disabled,
        // because the address is blank.
        submitButton.setEnabled(siteType != 0 && !StringUtils.isBlank(ownerEdit.getText().toString())
                && !StringUtils.isBlank(address));
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /** Starts a geocode step ("revGeoing" or "geoing") with its 20 s timeout. */
    private void startGeoStep(String state) {
        tracer.setKeyword(state);
        // Wraps back to 0 after 999999; the timeout compares its request against this counter.
        if (++requestCounter > 999999) requestCounter = 0;
        // The keyword and counter are updated before the thread starts, so the thread sees the new
        // step.
        new AddressEditTimeoutThread(this).start();
    }

    public void btnBack(View view) {
        finish();
    }

    /** The typed address is geocoded first; AddressEditGeocodeListener then calls submitAddress. */
    public void btnSubmit(View view) {
        // Reads the latest address, phone and site type from the views before they are geocoded
        // and sent.
        updateSubmitState();
        // Disabled so repeated taps send nothing twice; re-enabled on failure.
        submitButton.setEnabled(false);
        // The dialog is built once and reused on later submits.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.act_mapapaddress_edit_submitting));
            progressDialog.setIndeterminate(true);
            // Back can dismiss the dialog, but the geocode or post already started keeps running.
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
        startGeoStep("geoing");
        MapManager.getInstance().engine.start();
        // Geocodes within the AP's city; the result goes to the listener that onCreate registered
        // with this search.
        search.geocode(address, infoCity);
    }

    final void submitAddress() {
        // Final so the worker thread below can read it.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("ssid", ssid);
        params.put("bssid", bssid);
        // The AP coordinates go as "locla"/"loclo"; "lati"/"longi" are always "0".
        params.put("locla", "" + lati);
        params.put("loclo", "" + longi);
        params.put("city", infoCity);
        params.put("address", address);
        params.put("owner", ownerEdit.getText().toString());
        params.put("sitetype", "" + siteType);
        params.put("phonenum", phone);
        params.put("lati", "0");
        params.put("longi", "0");
        // The signature covers only ssid, bssid, "|" and the address: "Home", "aa:bb" and "X" sign
        // "Homeaa:bb|X".
        params.put("sign", SignUtil.signString(ssid + bssid + "|" + address));
        params.put("mapflag", MapManager.getInstance().getMapFlag());
        // The post runs off the UI thread; the handler returns the result to the UI thread for the
        // toast and the views.
        new Thread() {
            @Override
            public void run() {
                final boolean ok = ApiClient.isSuccessResponse(
                        ApiClient.postRequest("http://api.example/app2/apaddrmodify.php", params));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        Toast.makeText(MapAPAddressEditActivity.this, getString(ok
                                ? R.string.act_mapapaddress_edit_submit_ok
                                : R.string.act_mapapaddress_edit_submit_failed), Toast.LENGTH_LONG).show();
                        // Success closes the form; failure re-enables submit so the same form can
                        // be sent again.
                        if (ok) {
                            finish();
                        } else {
                            submitButton.setEnabled(true);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the owner and address fields are watched, so a phone edit alone does not re-run
        // this check.
        updateSubmitState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map_apaddress_edit_g);
        // Bad extras end the screen before any view is looked up.
        if (!loadArgs()) {
            finish();
            return;
        }
        siteTypeSpinner = (Spinner) findViewById(R.id.act_map_apaddress_sitetype);
        ownerSpinner = (Spinner) findViewById(R.id.act_map_apaddress_owner_btn);
        ownerEdit = (EditText) findViewById(R.id.act_map_apaddress_owner);
        addrEdit = (EditText) findViewById(R.id.act_map_apaddress_addr);
        phoneEdit = (EditText) findViewById(R.id.act_map_apaddress_phonenum);
        submitButton = (Button) findViewById(R.id.map_ap_address_button_submit);
        ((TextView) findViewById(R.id.act_map_ap_address_title))
                .setText(getString(R.string.act_mapapaddress_list_btn_manual));

        ownerEdit.addTextChangedListener(this);
        addrEdit.addTextChangedListener(this);
        addrEdit.setText(initialAddress);
        phoneEdit.setText(initialPhone);
        ownerEdit.setText(owner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.map_address_aptype, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        siteTypeSpinner.setAdapter(adapter);
        siteTypeSpinner.setOnItemSelectedListener(new AddressEditItemSelectedListener(this));
        // Preselects the site type that came with the AP.
        siteTypeSpinner.setSelection(siteType);
        // Stays hidden until suggestions arrive and setupOwnerSpinner finds the list non-empty.
        ownerSpinner.setVisibility(View.GONE);

        // The names of the places around the AP become the owner suggestions.
        SearchResultListener listener = new SearchResultListener();
        listener.setAddrCallback(new AddressEditGeocodeListener(this));
        search = new MKSearch();
        MapManager.getInstance().engine.start();
        search.init(MapManager.getInstance().engine.getMapManager(), listener);
        startGeoStep("revGeoing");
        // GeoPoint takes integer microdegrees: 39.9 becomes 39900000.
        search.reverseGeocode(new GeoPoint((int) (lati * 1E6), (int) (longi * 1E6)));
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing, so it does not outlive the window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }
}
