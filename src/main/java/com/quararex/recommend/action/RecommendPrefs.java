/*
 * Static helpers around app settings: an encoded auth key built from the AppManager's sdid,
 * timestamps kept under named keys in the "recommend_pref" preferences file, and a WiFi-only flag
 * read from "recommend_settings_prefs". putCurrentTime stores System.currentTimeMillis() under a
 * name, and getSavedTime reads it back. getSavedTime returns 0 for a null context or name, or for
 * a key never written.
 */
package com.quararex.recommend.action;

import android.content.Context;
import android.content.SharedPreferences;

import com.quararex.recommend.core.AppManager;

import java.io.UnsupportedEncodingException;

public final class RecommendPrefs {
	
	/**
	 * Encrypts the auth key and returns it Base64-encoded, or "" if there is none.
	 */
    public static String getAuthKey() {
        String str = AppManager.getInstance().sdid;
        if (!"".equals(str)) {
            try {
                // The sdid is encrypted under a fixed key, with both taken as UTF-8 bytes; an
                // encoding failure is printed and the method falls through to return "".
                return Encryptor.encodeBase64(Encryptor.encrypt(
                        "ENCRYPTION_KEY_PLACEHOLDER".getBytes("utf-8"),str.getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }  
        }
        return "";
    }
	
	public static void putCurrentTime(Context context, String name) {
		if(context != null && name != null) {
			Long lTime = Long.valueOf(System.currentTimeMillis());
			if(context != null && name != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("recommend_pref", Context.MODE_PRIVATE).edit();
				if(lTime == null)
					editor.remove(name);
				else
					editor.putLong(name, lTime.longValue());
				// commit() writes synchronously, so a getSavedTime call made right after sees the
				// new value.
				editor.commit();
			}
		}
	}
	
	public static long getSavedTime(Context context, String name) {
		long lTime = 0;
		if(context != null && name != null)  {
            Long savedTime=Long.valueOf(0);
            if (context != null && name != null) {
                savedTime=Long.valueOf(context.getSharedPreferences("recommend_pref", Context.MODE_PRIVATE).getLong(
                        name, 0));
            }
            lTime=savedTime.longValue();
            return lTime;
		}
		return 0;
	}
	
	public static boolean isWifiDownloadOnly() {
		boolean bWifiDownloadOnly = true;
		
		Context context = AppManager.getInstance().getContext();
		if(context == null) {			
			return false;
		}
		
		String context_name = "recommend_settings_prefs";
		String name = "b_wifi_download";
		
		// A missing key reads as 0, so the default is not WiFi-only; with no context the method
		// has already returned false.
		int nRet = 0;
		if(context != null)
			nRet = context.getSharedPreferences(context_name, Context.MODE_PRIVATE).getInt(name, 0);
		// only a stored value of 1 enables WiFi-only downloads
		if(nRet != 1)
			bWifiDownloadOnly = false;
		
		return bWifiDownloadOnly;
	}
}
