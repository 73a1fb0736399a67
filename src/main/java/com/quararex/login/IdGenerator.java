/*
 * Builds 32-character identifiers. The session ID joins a prefix, the formatted current date and
 * the cached app ID. The device-based ID joins a prefix, at most 16 characters of the device ID
 * and the current time in milliseconds. Both methods pad a short result with PaddingUtils.pad, or
 * cut a long one down to exactly 32 characters.
 */
package com.quararex.login;

import android.content.Context;

import java.util.Date;

/**
 * 唯一ID生成工具
 *
 */
public final class IdGenerator{
    /**
     * 生成唯一ID
     * @return
     */
    public static String generateSessionId(){
        StringBuilder strBuild = new StringBuilder();
        strBuild.append("And");

        Date date = new Date();
        String d = DateUtils.format(date);
        strBuild.append(d);

        try{
            // getAppId does not load the ID. If it is still null, StringBuilder appends the text
            // "null".
            strBuild.append(AppConfig.getAppId());
        } catch (Exception e){
            Logger.errorWithThrowable("E", "uuid error", e);
        }

        String sessionId = strBuild.toString();
        // 补齐或截取为32个字符
        int zeroCount = 32 - sessionId.length();
        // When the string is too long, it is cut from the front and the last 32 characters are
        // kept: a 35-character string gives zeroCount -3, then substring(3).
        sessionId = (zeroCount >= 0
            ? sessionId + PaddingUtils.pad(zeroCount) : sessionId.substring(zeroCount * -1));

        return sessionId;
    }

    /**
     * 生成设备唯一ID
     * @param context
     * @return
     */
    public static String generateDeviceId(Context context){
        StringBuilder strBuild = new StringBuilder();
        strBuild.append("A");

        try{
            String deviceId = DeviceUtils.getDeviceId(context);
            // A null device ID adds nothing, where it would otherwise add the text "null".
            if (deviceId == null){
                deviceId = "";
            }

            // 设备号最多取16个字符
            if (deviceId.length() > 16){
                // Only the first 16 characters of the device ID are kept.
                deviceId = deviceId.substring(0, 16);
            }
            strBuild.append(deviceId);
            
        } catch (Exception e){
            Logger.errorWithThrowable("E", "uuid error", e);
        }

        strBuild.append(System.currentTimeMillis());
        String sessionId = strBuild.toString();
        // 补齐或截取为32个字符
        int zeroCount = 32 - sessionId.length();
        // "A", a 16-character device ID and a 13-digit millisecond value make 30 characters, so
        // pad(2) is appended.
        sessionId = (zeroCount >= 0 
            ? sessionId + PaddingUtils.pad(zeroCount) : sessionId.substring(zeroCount * -1));
        return sessionId;
    }
}
