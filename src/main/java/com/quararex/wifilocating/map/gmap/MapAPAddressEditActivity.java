/*
 * Provides an edit form for one access point's owner, address, phone and site type, seeded from a
 * JSON string passed in the "addrinfo" extra. loadArgs parses that string. onCreate then builds
 * the fields, the site-type spinner and a spinner of owner candidates. Each edit to the owner or
 * address text reruns updateSubmitButton. btnSubmit sends the fields on a background thread and
 * reports the outcome on the UI thread. The static last* fields remember the latest submission
 * across instances, so reopening the same SSID with no owner restores it.
 */
package com.quararex.wifilocating.map.gmap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.netutil.KeywordMatcher;
import com.quararex.wifilocating.netutil.SignUtil;
import com.quararex.wifilocating.netutil.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapAPAddressEditActivity extends Activity implements TextWatcher {

    private EditText addrEdit;

    EditText ownerEdit;

    private EditText phoneEdit;

    private Button submitButton;

    private Spinner siteTypeSpinner;

    private ProgressDialog progressDialog;

    /**
     * This is a position in the site-type spinner, and position 0 counts as no type chosen.
     */
    private int siteTypeIndex;

    private String ssid;

    private String bssid;

    private String owner;

    private String address;

    private String phone;

    /**
     * Holds the owner exactly as received, even after initialOwner is replaced by the remembered
     * values.
     */
    private String firstOwner;

    private JSONArray poiArray;

    private String infoCity;

    /**
     * The record's site type, possibly replaced by lastSiteType. It is used directly as the
     * spinner position.
     */
    private int siteType = 0;

    String initialOwner;

    private String initialAddress;

    private String initialPhone;

    private JSONObject apInfo;

    private double lati;

    private double longi;

    /**
     * True between onPause and onResume. The submit-failure path skips hiding the progress dialog
     * while it is set.
     */
    private boolean paused = false;

    /**
     * The static last* fields live as long as the process. btnSubmit writes them before the
     * request is sent.
     */
    private static String lastSsid = null;

    private static String lastOwner = null;

    private static String lastPhone = null;

    private static int lastSiteType = 0;

    private KeywordMatcher tracer = new KeywordMatcher();;

    private Spinner ownerSpinner;

    ArrayAdapter ownerAdapter;

    private ArrayList ownerList;

    /**
     * True only when an incoming owner exists and both coordinates are above zero, so a latitude
     * of -33.9 leaves it false.
     */
    boolean hasLocation = false;;

    boolean ready = true;

    /**
     * Filled only when "getaddress" is true. onCreate appends these entries to the owner
     * candidates.
     */
    ArrayList addressList = null;

    boolean getAddress = false;

    /**
     * Returns false when the extra cannot be parsed or a required key is missing, and onCreate
     * then finishes the activity.
     */
    private boolean loadArgs() {
        tracer.addKeyword("zero", "activity begin to run");
        tracer.addKeyword("revGeoing", "begin to reverseGeocode");
        tracer.addKeyword("revGeoEnd", "reverseGeocode is end");
        tracer.addKeyword("revGeoErr", "reverseGeocode is failed");
        tracer.addKeyword("geoing", "begin to geocode");
        tracer.addKeyword("geoEnd", "geocode is end");
        tracer.addKeyword("geoErr", "geocode is failed");
        tracer.addKeyword("urling", "post data to server");
        tracer.addKeyword("urlEnd", "post data is end");
        tracer.addKeyword("urlErr", "post data is failed");
        tracer.addKeyword("end", "activity begin to end");
        tracer.setKeyword("zero");

        Bundle bundle = getIntent().getExtras();
        try {
            // JSONObject.getString and the other getters throw when a key is absent, so every key
            // read in this block must be present.
            apInfo = new JSONObject(bundle.getString("addrinfo"));
            bssid = apInfo.getString("bssid");
            ssid = apInfo.getString("ssid");

            lati = apInfo.getDouble("lati");
            longi = apInfo.getDouble("longi");

            initialAddress = apInfo.getString("address");
            siteType = apInfo.getInt("sitetype");
            initialOwner = apInfo.getString("ower");
            initialPhone = apInfo.getString("phone");
            infoCity = apInfo.getString("city");

            // The "addresslist" array is read only when this flag is true.
            getAddress = apInfo.getBoolean("getaddress");
            if (getAddress) {
            	JSONArray addrAry = apInfo.getJSONArray("addresslist");
            	int addrSize = addrAry.length();
            	addressList = new ArrayList();
            	for(int i=0;i<addrSize;i++){
            		addressList.add(addrAry.getString(i));
            	}
            }
            // onCreate offers the incoming owner as the first owner candidate.
            firstOwner = initialOwner;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // "poi" is optional and is read in its own try, so a bad value leaves poiArray null
        // without failing the load.
        try {
            if (apInfo.has("poi")) {
                poiArray = apInfo.getJSONArray("poi");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Guarantees a non-null owner for the equalsIgnoreCase call below.
        if (initialOwner == null) {
            initialOwner = "";
        }
        // Example: after "Cafe" was submitted, reopening "cafe" with an empty owner restores the
        // last site type, owner and phone, because the SSID match ignores case.
        if (initialOwner.equalsIgnoreCase("") && lastSsid != null
                && lastSsid.equalsIgnoreCase(ssid)) {
            siteType = lastSiteType;
            initialOwner = lastOwner;
            initialPhone = lastPhone;
        }
        return true;
    }

    /**
     * Copies all four inputs into fields. Submit is enabled only when a site type past position 0
     * is chosen and neither owner nor address is blank; phone never affects the result.
     */
    final void updateSubmitButton() {
        siteTypeIndex = siteTypeSpinner.getSelectedItemPosition();
        owner = ownerEdit.getText().toString();
        address = addrEdit.getText().toString();
        phone = phoneEdit.getText().toString();
        if (siteTypeIndex == 0 || StringUtils.isBlank(owner)
                || StringUtils.isBlank(address)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        updateSubmitButton();
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
            int arg3) {
    }

    public void btnBack(View view) {
        finish();
    }

    public void btnSubmit(View view) {
        // Disabled at once so a second tap cannot send twice. It is re-enabled only on failure.
        submitButton.setEnabled(false);

        siteTypeIndex = siteTypeSpinner.getSelectedItemPosition();
        owner = ownerEdit.getText().toString();
        address = addrEdit.getText().toString();
        phone = phoneEdit.getText().toString();

        // Remembered before the request, so even a failed submit pre-fills the next open for the
        // same SSID.
        lastSsid = ssid;
        lastSiteType = siteTypeIndex;
        lastOwner = owner;
        lastPhone = phone;

        // The dialog is built once and reused on later submits. It is cancelable, so the user can
        // dismiss it while the request continues.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog
                    .setMessage(getString(R.string.act_mapapaddress_edit_submitting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
        final HashMap<String, String> nameValuePair = new HashMap<String, String>();
        nameValuePair.put("ssid", ssid);
        nameValuePair.put("bssid", bssid);
        // "" + lati uses Java's default double text, so 39.915 becomes "39.915". The "lati" and
        // "longi" keys are always sent as "0".
        nameValuePair.put("locla", "" + lati);
        nameValuePair.put("loclo", "" + longi);
        nameValuePair.put("city", infoCity);
        nameValuePair.put("address", address);
        nameValuePair.put("owner", owner);
        nameValuePair.put("sitetype", "" + siteTypeIndex);
        nameValuePair.put("phonenum", phone);
        nameValuePair.put("lati", "0");
        nameValuePair.put("longi", "0");
        // The signature input is ssid, bssid, a bar and the address, for example "Cafe" + "aa:bb"
        // + "|" + "Main St".
        String sign = SignUtil.signString(ssid + bssid + "|" + address);
        nameValuePair.put("sign", sign);

        nameValuePair.put("mapflag", MapManager.getInstance().getMapFlag());
        tracer.setKeyword("urling");
        // The post runs off the UI thread, and its answer is shown back on the UI thread.
        new Thread() {
            @Override
            public void run() {
                final JSONObject result = ApiClient.postRequest(
                        "http://api.example/app2/apaddrmodify.php", nameValuePair);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success finishes the activity, and onDestroy dismisses the dialog.
                        // Failure keeps the form open with submit re-enabled.
                        if (ApiClient.isSuccessResponse(result)) {
                            tracer.setKeyword("urlEnd");
                            Toast.makeText(MapAPAddressEditActivity.this,
                                    getString(R.string.act_mapapaddress_edit_submit_ok),
                                    Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            tracer.setKeyword("urlErr");
                            Toast.makeText(MapAPAddressEditActivity.this,
                                    getString(R.string.act_mapapaddress_edit_submit_failed),
                                    Toast.LENGTH_LONG).show();
                            if (!paused && progressDialog != null) {
                                progressDialog.hide();
                            }
                            submitButton.setEnabled(true);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map_apaddress_edit_g);
        // When loadArgs fails, the activity finishes without looking up any views.
        if (loadArgs()) {

            siteTypeSpinner = (Spinner) findViewById(R.id.act_map_apaddress_sitetype);
            ownerSpinner = (Spinner) findViewById(R.id.act_map_apaddress_owner_btn);
            ownerEdit = (EditText) findViewById(R.id.act_map_apaddress_owner);
            addrEdit = (EditText) findViewById(R.id.act_map_apaddress_addr);
            phoneEdit = (EditText) findViewById(R.id.act_map_apaddress_phonenum);

            submitButton = (Button) findViewById(R.id.map_ap_address_button_submit);
            TextView txt = (TextView) findViewById(R.id.act_map_ap_address_title);
            txt.setText(getString(R.string.act_mapapaddress_list_btn_manual));

            // Listeners are attached before the setText calls, so those calls already run
            // updateSubmitButton. Phone edits have no listener.
            ownerEdit.addTextChangedListener(this);
            addrEdit.addTextChangedListener(this);
            addrEdit.setText(initialAddress);
            phoneEdit.setText(initialPhone);
            ownerEdit.setText(initialOwner);

            ArrayAdapter<CharSequence> adapter = ArrayAdapter
                    .createFromResource(this, R.array.map_address_aptype,
                            android.R.layout.simple_spinner_item);
            adapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            siteTypeSpinner.setAdapter(adapter);
            siteTypeSpinner
                    .setOnItemSelectedListener(new AddressSpinnerSelectListener(
                            this));
            // The record's site-type value is used as a position in the map_address_aptype array.
            siteTypeSpinner.setSelection(siteType);

            // Candidate order: the incoming owner first, then addresslist entries, then non-empty
            // POI owners (POI owners only when there is no incoming owner).
            ownerList = new ArrayList();
            if(firstOwner!=null && !firstOwner.equalsIgnoreCase("")){
            	ownerList.add(firstOwner);	
            }
            
            if(getAddress && addressList != null){
                ownerList.addAll(addressList);
            }
            
            // With an incoming owner, the spinner gets no adapter and keeps its layout visibility.
            // All candidate setup happens in the else branch.
            if(firstOwner != null && !firstOwner.equalsIgnoreCase("")){
            	if(lati > 0.0 && longi > 0.0){
            		hasLocation = true;
            	}
            }else{
                if (poiArray != null) {
                    if (poiArray.length() > 0) {
                        int N = poiArray.length();
                        if (N > 0) {
                            for (int i = 0; i < N; ++i) {
                                JSONObject poi;
                                try {
                                    poi = poiArray.getJSONObject(i);
                                    // An entry without "owner" throws, and only that entry is
                                    // skipped.
                                    String owner = poi.getString("owner");
                                    if (!owner.equalsIgnoreCase("")) {
                                        ownerList.add(owner);
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        }
                    }
                }
                hasLocation = false;
                if (ownerList.size() > 0) {
                    ownerAdapter = new ArrayAdapter(this,
                            android.R.layout.simple_spinner_item, ownerList);
                    ownerAdapter
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    ownerSpinner.setAdapter(ownerAdapter);
                    ownerSpinner
                            .setOnItemSelectedListener(new AddressSpinnerListener(
                                    this));
                    ownerSpinner.setVisibility(View.VISIBLE);
                    // A single candidate is copied straight into the owner field. With several,
                    // the choice is left to the spinner.
                    if (ownerList.size() == 1) {
                        ownerEdit.setText((CharSequence) ownerList.get(0));
                    }
                } else {
                    ownerSpinner.setVisibility(View.GONE);
                }
                tracer.setKeyword("end");           	
            }
        } 
        else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Lets the submit-failure callback know it must not touch the dialog.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }
}
