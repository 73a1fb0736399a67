package com.quararex.wifilocating.db;

import com.quararex.wifilocating.application.GlobalApplication;

import org.json.JSONObject;

/** The app's version and the server's version check (upgrade.php). */
public final class UpdateConfig {

    public static int getAppVersion() {
        return GlobalApplication.getInstance().getVersionCode();
    }

    /** Blocking. The newest published version, or state -1 when the check fails. */
    public static UpdateInfo newUpdateInfo() {
        UpdateInfo info = new UpdateInfo();
        JSONObject json = ApiClient.postRequest("http://api1.service.example/app2/upgrade.php", null);
        if (ApiClient.isSuccessResponse(json)) {
            info.state = json.optInt("vercode", 0);
            info.downloadUrl = json.optString("url");
            info.description = json.optString("desc");
        }
        return info;
    }
}
