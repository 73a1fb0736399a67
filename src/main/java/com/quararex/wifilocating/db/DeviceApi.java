package com.quararex.wifilocating.db;

import android.text.TextUtils;

import com.quararex.wifilocating.model.ApMiscInfo;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.netutil.FormPostClient;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.netutil.SignUtil;
import com.quararex.wifilocating.netutil.WifiUtil;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceApi {

    public static final String initDevice() {
        HashMap params = new HashMap();
        GlobalApplication me = GlobalApplication.getInstance();
        LocationHolder holder = LocationHolder.getInstance();
        AccessPoint ap = holder.getConnectedAccessPoint();
        String mac;
        mac = WifiUtil.getMacAddress();
        if (TextUtils.isEmpty(mac)) {
            mac = WifiUtil.getLocalMacAddress();
        }
        mac = TextUtils.isEmpty(mac) ? "" : mac;
        params.put("mac", mac);
        params.put("imei", me.getImei());
        params.put("sim", me.getSimSerialNumber());
        params.put("capssid", ap == null ? "" : ap.ssid);
        params.put("capbssid", ap == null ? "" : ap.bssid);
        params.put("os", "android");
        params.put("osver", android.os.Build.VERSION.RELEASE);
        params.put("osvercd", String.valueOf(android.os.Build.VERSION.SDK_INT));
        params.put("wkver", me.getVersionName());
        params.put("scrl", String.valueOf(me.getScreenHeight()));
        params.put("scrs", String.valueOf(me.getScreenWidth()));
        params.put("misc", android.os.Build.FINGERPRINT);
        params.put("manuf", android.os.Build.MANUFACTURER);
        params.put("model", android.os.Build.MODEL);
        params.put("pid", "initdev");
        JSONObject json = postRequest("http://api2.service.example/wifiapi/fa.cmd", params);
        String dhid = "";
        try {
            if (isSuccessResponse(json)) {
                dhid = json.getString("dhid");
            }
        } catch (Exception e) {
            String message = "Error while initDev:" + e.getMessage();
            dhid = "";
        }
        return dhid;
    }

    public static final HashMap queryApMiscInfo(String avaiableSsids, String availableBssids) {
        GlobalApplication app = GlobalApplication.getInstance();
        Map params = new HashMap();
        params.put("pid", "qryapmiscinfo");
        params.put("dhid", app.getPreferenceStore().getDhid());
        params.put("uhid", app.getPreferenceStore().getUhid());
        params.put("bssids", availableBssids);
        params.put("ssids", avaiableSsids);
        JSONObject jsonObj = postRequest("http://api2.service.example/wifiapi/fa.cmd", params);
        HashMap hasm = null;
        if (jsonObj != null) {
            try {
                JSONObject apMiscObj = jsonObj.getJSONObject("apMiscInfoMap");
                HashMap aps = new HashMap();
                for (Iterator ite = apMiscObj.keys(); ite.hasNext();) {
                    String key = ite.next().toString();
                    String message = "-------------key:" + key;
                    JSONObject mInfo = apMiscObj.getJSONObject(key);
                    ApMiscInfo aInfo = new ApMiscInfo();
                    aInfo.setSsid(mInfo.optString("ssid"));
                    aInfo.setBssid(mInfo.optString("bssid"));
                    aInfo.setApTitle(mInfo.optString("apTitle"));
                    aInfo.setApSlogan(mInfo.optString("apSlogan"));
                    aInfo.setApCtxtMenuUrl(mInfo.optString("apCtxtMenuUrl"));
                    aps.put(key, aInfo);
                }
                hasm = aps;
            } catch (JSONException jsone) {
                jsone.printStackTrace();
                hasm = null;
            }
        }
        return hasm;
    }

    private static JSONObject postRequest(String url, Map params) {
        Map allParams = buildBaseParams();
        if (params != null) {
            allParams.putAll(params);
        }
        String sign = SignUtil.signParams(allParams);
        allParams.put("sign", sign);

        FormPostClient client = new FormPostClient(url);
        JSONObject jObj = null;
        try {
            String returnStr = client.request(allParams);
            jObj = new JSONObject(returnStr);
        } catch (Exception e) {
            String message = "Error while calling getURLInfo. [" + url + "]" + e.getMessage();
            jObj = null;
        }
        return jObj;
    }

    public static final boolean isSuccessResponse(JSONObject json) {
        boolean success = false;
        try {
            if (json != null) {
                int retRsp = json.getInt("retCd");
                if (retRsp == 0) {
                    success = true;
                }
            }
        } catch (JSONException e) {
            String message = "Error while isRemoteCallSuccessfully:" + e.getMessage();
        }
        return success;
    }

    public static final JSONObject traceDevice() {
        HashMap params = new HashMap();
        GlobalApplication me = GlobalApplication.getInstance();
        LocationHolder holder = LocationHolder.getInstance();
        AccessPoint ap = holder.getConnectedAccessPoint();
        params.put("imei", me.getImei());
        String mac;
        mac = WifiUtil.getMacAddress();
        if (TextUtils.isEmpty(mac)) {
            mac = WifiUtil.getLocalMacAddress();
        }
        mac = TextUtils.isEmpty(mac) ? "" : mac;
        params.put("mac", mac);
        params.put("capssid", ap == null ? "" : ap.ssid);
        params.put("capbssid", ap == null ? "" : ap.bssid);   
        params.put("uhid",me.getPreferenceStore().getUhid());	
        params.put("pid", "tracedev:showmsg:wvq");
        JSONObject json = postRequest("http://api2.service.example/wifiapi/fa.cmd", params);
        try {
            if (!isSuccessResponse(json)) {
                json = null;
            }
        } catch (Exception e) {
            String message = "Error while initDev:" + e.getMessage();
            json = null;
        }
        return json;
    }

    public static final HashMap buildBaseParams() {
        HashMap params = new HashMap();
        GlobalApplication me = GlobalApplication.getInstance();
        int vc = me.getVersionCode();
        params.put("v", String.valueOf(vc));
        params.put("appid", "0001");
        params.put("chanid", me.getChannel());
        params.put("st", "m");
        return params;
    }
}
