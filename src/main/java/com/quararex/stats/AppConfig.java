package com.quararex.stats;

import android.content.Context;

import com.quararex.login.AppInfoUtils;

/**
 * The app's key and channel at the statistics service: the manifest meta-data "woa_key_appid"
 * and "woa_key_channelid" (null when absent).
 */
final class AppConfig {

	static String getApplicationKey(Context context) {
		return AppInfoUtils.getMetaData(context, "woa_key_appid");
	}

	static String getChannel(Context context) {
		return AppInfoUtils.getMetaData(context, "woa_key_channelid");
	}
}
