/*
 * Builds the JSON header for each data-collection batch from the manifest ids, the app version,
 * the user, the device and a session id. The session id is made on the first call and reused in
 * every later header from this instance, so one sink gives one session. A failed put gives null,
 * which the interface treats as stopping the batch.
 */
package com.quararex.login;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The batch header: the app's ids from the manifest meta-data, its version, the user, the device
 * and the session of this process.
 */
final class DefaultMessageSink implements MessageSink {
    private String sessionId;

    @Override
    public JSONObject buildHeader(Context context) {
        try {
            if (sessionId == null) {
                sessionId = IdGenerator.generateSessionId();
            }
            JSONObject header = new JSONObject();
            header.put("appid", AppConfig.loadAppId(context));
            header.put("channelid", AppConfig.loadChannelId(context));
            header.put("productid", AppConfig.loadProductId(context));
            header.put("version", AppConfig.loadDeviceInfo(context));
            header.put("versioncode", AppInfoUtils.getVersionCode(context));
            // A null user id or device id leaves that key out, because JSONObject.put with a null
            // value removes the mapping.
            header.put("userid", AppConfig.getUserId());
            header.put("deviceid", DeviceUtils.getDeviceId(context));
            header.put("sessionid", sessionId);
            header.put("os", "android");
            header.put("osversion", Build.VERSION.RELEASE);
            header.put("model", Build.MODEL);
            return header;
        } catch (JSONException e) {
            return null;
        }
    }
}
