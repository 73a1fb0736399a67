/*
 * Builds the data sent to the recommend server: parameter Bundles for list requests, click reports
 * and single-key queries, detail-page URLs, and a JSON description of the device. The Bundle
 * builders and buildAppDetailUrl start from buildCommonParams. It reads the current AppManager and
 * ConfigStore singletons and adds a session value encrypted from device identifiers. Each Bundle
 * builder also adds the same html5 flag taken from AppManager.
 */
package com.quararex.recommend.action;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.device.ConfigStore;
import com.quararex.recommend.model.device.NetworkState;
import com.quararex.recommend.util.common.PackageInstaller;
import com.quararex.recommend.util.common.PrefsHelper;
import com.quararex.recommend.util.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecommendParams {
    /**
     * Adds the html5 flag and, with a non-null context, this app's version code and the paknames
     * list. paknames is left out when it would be empty.
     */
    public static Bundle buildRequestParams(Context context) {
        // 构建参数
        Bundle bundle = RecommendParams.buildCommonParams();
        if (AppManager.getInstance().html5Enabled) {
            bundle.putString("html5", "1");
        } else {
            bundle.putString("html5", "0");
        }
        if (context != null) {
            bundle.putString("versioncode", String.valueOf(PackageInstaller.getVersionCode(context,
                    context.getPackageName())));

            // Installed non-system apps whose package is in the saved list, joined by ':'
            String installedPaknames;
            if (context == null) {
                installedPaknames = "";
            } else {
                // The saved preference separates package names with '|'; if "a|b" is saved and
                // both are installed user apps, paknames becomes "a:b", in the package manager's
                // order.
                String[] savedNames = PrefsHelper.getString(context, "recommend_pref", "s_apppkg_names").split("\\|");
                if (savedNames != null && savedNames.length != 0) {
                    List<String> supported = Arrays.asList(savedNames);
                    StringBuffer buffer = new StringBuffer();
                    List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
                    for (int i = 0; i < installedPackages.size(); i++) {
                        PackageInfo info = installedPackages.get(i);
                        // A package counts as non-system when FLAG_SYSTEM is clear in its
                        // application flags.
                        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 && supported.contains(info.packageName)) {
                            if (buffer.length() > 0) {
                                buffer.append(":");
                            }
                            buffer.append(info.packageName);
                        }
                    }
                    installedPaknames = buffer.toString();
                } else {
                    installedPaknames = "";
                }
            }
            if (!StringUtils.isEmpty(installedPaknames)) {
                bundle.putString("paknames", installedPaknames);
            }
        }

        return bundle;
    }

    /**
     * Returns null for a null item. Statuses 1 and 3 report as "download" and 0 and 2 as "update",
     * while any other status sends no status key; result becomes "1" or "0".
     */
    public static Bundle buildReportParams(AppInfo item, boolean result) {
        if (item == null)
            return null;

        Bundle bundle = RecommendParams.buildCommonParams();
        bundle.putString("appreco", item.recoId);

        if (AppManager.getInstance().html5Enabled) {
            bundle.putString("html5", "1");
        } else {
            bundle.putString("html5", "0");
        }

        if ((item.status == 1) || (item.status == 3)) {
            bundle.putString("status", "download");
        } else if ((item.status == 0) || (item.status == 2)) {
            bundle.putString("status", "update");
        }

        if (result) {
            bundle.putString("result", "1");
        } else {
            bundle.putString("result", "0");
        }
        return bundle;
    }

    public static Bundle buildSingleParam(String key, String value) {
        // 构建基本参数列表
        Bundle bundle = RecommendParams.buildCommonParams();
        if (AppManager.getInstance().html5Enabled) {
            bundle.putString("html5", "1");
        } else {
            bundle.putString("html5", "0");
        }

        // 添加参数
        bundle.putString(key, value);
        return bundle;
    }
    /**
     * Concatenates query parameters onto item.url with no URL encoding. status is "install" for 3,
     * "update" for 2 and absent otherwise, which differs from buildReportParams, where 3 reports
     * as "download". A null item gives the empty string.
     */
    public static String buildDetailUrl(AppInfo item) {
        if (item == null)
            return "";
        String url = item.url + "?";
        url = url + "appid=" + AppManager.getInstance().appId;
        url = url + "&appreco=" + item.recoId;
        url = url + "&v=6.0";
        url = url + "&sdk_v=2.5h";
        url = url + "&sdk_sub_v=" ;
        url = url + "&session=" + RecommendParams.buildSessionId();

        if (item.status == 3) {
            url = url + "&status=install";
        } else {
            if (item.status == 2) {
                url = url + "&status=update";
            } 
        }

        if (AppManager.getInstance().html5Enabled) {
            url = url + "&html5=1";
        } else {
            url = url + "&html5=0";
        }
        return url;

    }

    /**
     * Each common parameter plus dappid is URL-encoded with Uri.encode and followed by '&', so the
     * result ends with '&'. Bundle does not fix key order, so parameter order may vary. An empty
     * recoId gives the empty string.
     */
    public static String buildAppDetailUrl(String recoId) {
        if (TextUtils.isEmpty(recoId)) {
            return "";
        }

        Bundle params = RecommendParams.buildCommonParams();
        params.putString("dappid", recoId);

        String paramStr = "";
        for (String key : params.keySet()) {
            String value = params.getString(key);
            if (StringUtils.isEmpty(key)) {
                continue;
            }
            paramStr += key + "=" + Uri.encode(value) + "&";
        }

        return "http://api.recommend.example/api/appdetail?" + paramStr;
    }

    public static JSONObject buildDeviceJson() throws JSONException {
        JSONObject json = new JSONObject();

        // accumulate on a new key acts like put, so each key here holds a single value.
        json.accumulate("appid", AppManager.getInstance().getAppId());
        json.accumulate("v", "6.0");

        json.accumulate("deviceName", android.os.Build.MODEL);
                
        json.accumulate("osVersion", android.os.Build.VERSION.RELEASE);
        json.accumulate("imei", ConfigStore.getInstance().imei);
        json.accumulate("imsi", ConfigStore.getInstance().imsi);
        json.accumulate("mn", ConfigStore.getInstance().phoneNumber);
        json.accumulate("mb", ConfigStore.getInstance().mobileBrand);

        json.accumulate("mnt", NetworkState.getInstance().networkTypeName);
        json.accumulate("mnn", NetworkState.getInstance().networkName);

        // mnn and ma both take networkName, and below, username and sdid both take sdid.
        json.accumulate("ma", NetworkState.getInstance().networkName);
        if (AppManager.getInstance().signalMonitor != null) {
            json.accumulate("mss", AppManager.getInstance().signalMonitor.getSignalStrength());
            json.accumulate("mr", AppManager.getInstance().signalMonitor.getRssi());
        } else {
            // Without a signalMonitor, mss and mr are sent as the string "0".
            json.accumulate("mss", "0");
            json.accumulate("mr", "0");
        }

        json.accumulate("pn", AppManager.getInstance().packageName);
        json.accumulate("sdkVersion", "2.5h");
        json.accumulate("username",AppManager.getInstance().sdid);
        json.accumulate("sdid", AppManager.getInstance().sdid);
        json.accumulate("channelid", AppManager.getInstance().channelId);
        return json;
    }

    /**
     * username comes from RecommendPrefs.getAuthKey. channelid is added only when the channel id
     * is not blank, as the encoded encryption of its UTF-8 bytes. If the encoding throws, the key
     * is still added with the empty string.
     */
    public static Bundle buildCommonParams() {
        Bundle bundle = new Bundle();
        // 增加公共参数
        bundle.putString("appid", String.valueOf(AppManager.getInstance().appId));
        bundle.putString("username", RecommendPrefs.getAuthKey());
        bundle.putString("sdk_v", "2.5h");
        bundle.putString("sdk_sub_v", "");
        bundle.putString("v", "6.0");
        bundle.putString("htmlv", AppManager.getInstance().htmlVersion);
        bundle.putString("session", buildSessionId());
        String channelId = AppManager.getInstance().channelId;
        
        if (channelId != null && !channelId.trim().equalsIgnoreCase("")) {
            String result = "";
            try {
                result = Encryptor.encode(Encryptor.encrypt(
                        "ENCRYPTION_KEY_PLACEHOLDER".getBytes("utf-8"),
                        channelId.getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                
                e.printStackTrace();
            }
            bundle.putString("channelid", result);
        }
        return bundle;

    }

    /**
     * The plaintext is imei, imsi and sdid joined by '|', then encrypted and encoded with the same
     * Encryptor calls as channelid. A null imei or imsi becomes the text "null" through string
     * concatenation. If the charset is rejected, the session is the empty string.
     */
    private static String buildSessionId() {
        String sessionText = "";
        String imei = ConfigStore.getInstance().imei + "|";
        sessionText = sessionText + imei;

        String imsi = ConfigStore.getInstance().imsi + "|";
        sessionText = sessionText + imsi;

        sessionText = sessionText + AppManager.getInstance().sdid;

        try {
            sessionText = Encryptor.encode(Encryptor.encrypt("ENCRYPTION_KEY_PLACEHOLDER".getBytes("utf-8"),
                    sessionText.getBytes("utf-8")));
        } catch (UnsupportedEncodingException e) {
            sessionText = "";
        }
        return sessionText;
    }
}
