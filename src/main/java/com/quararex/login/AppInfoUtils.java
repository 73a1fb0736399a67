/*
 * Reads this app's own package data through PackageManager: its version code, its version name,
 * and one manifest meta-data value by key. Each lookup catches any exception, logs it, and returns
 * a fallback: "0" for either version getter and null for the meta-data lookup.
 */
package com.quararex.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppInfoUtils {
  public static String getVersionCode(Context context) {
    String result;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      // The int version code becomes decimal text by string concatenation, so 7 turns into "7".
      result = packageInfo.versionCode + "";
    } catch (Exception e) {
      Logger.errorWithThrowable("E", "e", e);
      result = "0";
    }

    return result;
  }

  public static String getMetaData(Context context, String key) {
    String result = null;

    try {
      // A missing bundle or key yields null.
      Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key);
      if(value != null) {
        // Meta-data that isn't a string, such as an integer 5, comes back in its toString form,
        // "5".
        result = value.toString();
      }
    } catch (Exception e) {
      Logger.errorWithThrowable("E", "e", e);
    }

    return result;
  }

  public static String getVersionName(Context context) {
    String result;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      result = packageInfo.versionName;
    } catch (Exception e) {
      Logger.errorWithThrowable("E", "e", e);
      result = "0";
    }

    return result;
  }
}
