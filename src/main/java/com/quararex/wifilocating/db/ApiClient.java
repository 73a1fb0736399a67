package com.quararex.wifilocating.db;

import android.os.Handler;

import com.quararex.wifilocating.model.ApInfo;
import com.quararex.wifilocating.model.KeyValuePair;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.netutil.AesCipher;
import com.quararex.wifilocating.netutil.AppConstants;
import com.quararex.wifilocating.netutil.FileUploadPart;
import com.quararex.wifilocating.netutil.FormPostClient;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.netutil.MultipartUploader;
import com.quararex.wifilocating.netutil.SignUtil;
import com.quararex.wifilocating.netutil.StringUtils;
import com.quararex.wifilocating.netutil.WifiUtil;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {

    static MapRefreshTask refreshTask = new MapRefreshTask();

    public static final HashMap buildCommonParams() {
        HashMap params = new HashMap();
        GlobalApplication me = GlobalApplication.getInstance();
        params.put("ii", me.getImei());
        params.put("chanid", me.getChannel());
        int vc = me.getVersionCode();
        params.put("v", String.valueOf(vc));
        String mac;
        mac = WifiUtil.getMacAddress();
        params.put("mac", mac);
        params.put("appid", "0001");
        params.put("dhid", me.getPreferenceStore().getDhid());
        return params;
    }

    public static final JSONObject shareApInfo(ApInfo apInfo, String source) {
        String pwd, xuser, xpwd;
        pwd = apInfo.getPassword();
        xuser = apInfo.getXuser();
        xpwd = apInfo.getXpwd();
        try {
            if (StringUtils.isEmpty(pwd)) {
                pwd = "";
            } else {
                pwd = AesCipher.getInstance().encrypt(pwd);
            }
            if (StringUtils.isEmpty(xpwd)) {
                xpwd = "";
            } else {
                xpwd = AesCipher.getInstance().encrypt(xpwd);
            }
            if (StringUtils.isEmpty(xuser)) {
                xuser = "";
            } else {
                xuser = AesCipher.getInstance().encrypt(xuser);
            }
        } catch (Exception e) {
            return null;
        }
        HashMap params = new HashMap();
        params.put("ssid", apInfo.getSsid());
        params.put("bssid", apInfo.getBssid());
        params.put("pwd", pwd);
        params.put("type", apInfo.getType());
        params.put("seclvl", apInfo.getSeclvl());
        params.put("html", StringUtils.isEmpty(apInfo.getHtml()) ? "" : apInfo.getHtml());
        params.put("xuser", xuser);
        params.put("xpwd", xpwd);
        params.put("src", source);
        params.put("sign", SignUtil.signString(apInfo.getSsid() + apInfo.getBssid() + pwd));
        return postRequest("http://api1.service.example/app2/apshare.php", params);
    }

    public static final JSONObject reportApCount(String sessionId) {
        Map params = new HashMap();
        params.put("sessionid", sessionId);
        return postRequest("http://api1.service.example/app2/apcount.php", params);
    }

    public static final JSONObject postRequest(String url, Map params) {
        Map allParams = buildCommonParams();
        if (params != null) {
            allParams.putAll(params);
        }
        if (MapManager.getInstance().isOverseaMode()) {
            url = AppConstants.redirectToIpServer(url);
            allParams.put("oversea", "y");
            allParams.put("mapflag", "g");
        }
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

    public static final JSONObject queryApInfo(List list) {
        HashMap params = new HashMap();

        StringBuilder ssids = new StringBuilder();
        StringBuilder bssids = new StringBuilder();
        for (Iterator ite = list.iterator(); ite.hasNext();) {
            AccessPoint ap = (AccessPoint) ite.next();
            ssids.append(ap.ssid);
            ssids.append(",");
            bssids.append(ap.bssid);
            bssids.append(",");
        }
        params.put("ssid", ssids.toString());
        params.put("bssid", bssids.toString());
        int retry = 0;
        JSONObject ret = null;
        String sign = SignUtil.signString(ssids.toString() + bssids.toString());
        params.put("sign", sign);
        do {
            ret = postRequest("http://api1.service.example/app2/apquery.php", params);
            if (ret != null) {
                break;
            } else {
                retry++;
                if (retry > 10) {
                    break;
                }
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    String message = "Error while sleeping in the findApInfoBySsid " + e.getMessage();
                }
            }
        } while (true);
        return ret;
    }

    /**
     * The APs near a point (decimal degrees): {state (0 ok), limit, current (the connected AP, when
     * ssid and bssid name one the server knows), list}. ssid and bssid are "" when not sent.
     */
    public static final JSONObject queryNearbyAps(String lati, String longi, String type, String ssid, String bssid) {
        HashMap params = new HashMap();
        params.put("lati", lati);
        params.put("longi", longi);
        params.put("type", type);
        params.put("ssid", ssid);
        params.put("bssid", bssid);
        params.put("sign", SignUtil.signString(lati + longi + type + ssid + bssid));
        return postRequest("http://api1.service.example/app2/apnearby.php", params);
    }

    public static final void runMapRefresh(Handler handler) {
        handler.post(refreshTask);
    }

    public static final void checkApPassword(AccessPoint ap, String pwd) {
        Map params = new HashMap();
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("ssid", ap.ssid);
            jObj.put("bssid", ap.bssid);
            jObj.put("pwd", pwd);
            params.put("check", AesCipher.getInstance().encrypt("v1" + jObj.toString()));
            JSONObject json = postRequest("http://api1.service.example/app2/apcheck.php", params);
            boolean success = isSuccessResponse(json);
            if (!success) {
                String message = "Error while apCheck:" + ap.ssid;
            }
        } catch (Exception e) {
            String message = "Error while apCheck:" + e.getMessage();
        }
    }

    public static final void cacheAp(ArrayList apinfo, AccessPoint ap) {
        GlobalApplication.getInstance().getApDatabase().saveNearAps(apinfo, ap);
    }

    public static final boolean uploadCrashLog(File file) {
        boolean b = false;
        FileUploadPart uploadPart = new FileUploadPart(file.getAbsolutePath(), file, "file");
        try {
            b = MultipartUploader.upload("http://api1.service.example/app2/upcrash.php", buildCommonParams(), new FileUploadPart[]{
                        uploadPart});
        } catch (Exception e) {
            String message = "Error while uploadCrashLog:" + e.getMessage();
        }
        return b;
    }

    public static final boolean submitFeedback(String content, String phone) {
        boolean success = false;
        HashMap params = new HashMap();
        params.put("info", content);
        params.put("contact", phone);
        String sign = SignUtil.signString(content + "|" + phone);
        params.put("sign", sign);

        try {
            JSONObject json = postRequest("http://api1.service.example/app2/feedback.php", params);
            success = isSuccessResponse(json);
        } catch (Exception e) {
            String message = "Error while calling submitFeedback. " + e.getMessage();
            success = false;
        }
        return success;
    }

    public static final boolean isSuccessResponse(JSONObject json) {
        boolean success = false;
        try {
            if (json != null) {
                int retRsp = json.getInt("rsp");
                if (retRsp == 0) {
                    success = true;
                }
            }
        } catch (JSONException e) {
            String message = "Error while isRemoteCallSuccessfully:" + e.getMessage();
        }
        return success;
    }

    public static final JSONObject trackAp(String src) {
        HashMap params = new HashMap();
        LocationHolder holder = LocationHolder.getInstance();
        AccessPoint ap = holder.getConnectedAccessPoint();
        JSONObject jObj = null;
        if (ap != null) {
            params.put("ssid", ap.ssid);
            params.put("bssid", ap.bssid);
            params.put("src", src);
            params.put("sign", SignUtil.signString(ap.ssid + ap.bssid + src));
            jObj = postRequest("http://api1.service.example/app2/aptrack.php", params);
        }
        return jObj;
    }

    public static final void uploadApTopn() {
        ApDatabase localStore = GlobalApplication.getInstance().getApDatabase();
        List list = localStore.getNotUpTopns();
        if (list.isEmpty()) {
            return;
        }
        StringBuilder aps = new StringBuilder();
        StringBuilder ns = new StringBuilder();
        KeyValuePair kv;
        for (Iterator ite = list.iterator(); ite.hasNext();
                ns.append(kv.getValue() + ",")) {
            kv = (KeyValuePair) ite.next();
            aps.append(kv.getKey() + ",");
        }

        Map params = buildCommonParams();
        params.put("aps", aps.toString());
        params.put("ns", ns.toString());
        String sign = SignUtil.signString((String) params.get("aps") + (String) params.get("ns"));
        params.put("sign", sign);
        try {
            JSONObject obj = postRequest("http://api1.service.example/app2/uptopn.php", params);
            if (obj != null) {
                localStore.markTopnUploaded(obj.getJSONObject("topn"));
                String message = "uploadApTopn successfully. [" + list.size() + "].";
            }

        } catch (Exception e) {
            String message = "Error while uploadApTopn:" + e.getMessage();
        }
    }

    public static final String getAd(String pos) {
        String content = "";
        Map params = new HashMap();
        params.put("pid", pos);
        JSONObject obj = postRequest("http://api1.service.example/app2/ad.php", params);
        try {
            if (isSuccessResponse(obj)) {
                content = obj.getString("content");
            }
        } catch (Exception e) {
            String message = "Error while getAdOfPos:" + e.getMessage();
            content = "";
        }
        return content;

    }

    public static final boolean reportInvalidApInfo(String bssids) {
        HashMap params = new HashMap();
        params.put("list", bssids);
        params.put("src", "b");
        String sign = SignUtil.signString(bssids);
        params.put("sign", sign);

        boolean ret = false;
        try {
            JSONObject json = postRequest("http://api1.service.example/app2/keyfail.php", params);
            ret = isSuccessResponse(json);
        } catch (Exception e) {
            String message = "Error while reportInvalidApInfo:" + e.getMessage();
            ret = false;
        }
        return ret;
    }
}
