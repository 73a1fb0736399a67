package com.quararex.stats;

import android.content.Context;

import com.quararex.login.AppInfoUtils;

/**
 * The app's version, as the sign-in SDK's AppInfoUtils reads it.
 */
final class AppVersion {

	static String getVersionName(Context context) {
		return AppInfoUtils.getVersionName(context);
	}

	static String getVersionCode(Context context) {
		return AppInfoUtils.getVersionCode(context);
	}
}
