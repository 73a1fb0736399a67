package com.quararex.stats;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Loads the phone and SIM details. A value the phone refuses (no permission) stays null; with no
 * telephony service at all the result is null.
 */
final class PhoneInfoReader {

	static PhoneInfo load(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return null;
		}
		PhoneInfo info = new PhoneInfo();
		try {
			info.deviceId = tm.getDeviceId();
		} catch (Exception e) {
			// refused without READ_PHONE_STATE or on newer systems
		}
		try {
			info.phoneNumber = tm.getLine1Number();
		} catch (Exception e) {
			// refused without READ_PHONE_STATE
		}
		try {
			info.networkType = tm.getNetworkType();
		} catch (Exception e) {
			// refused without READ_PHONE_STATE
		}
		info.operatorName = tm.getNetworkOperatorName();
		info.operator = tm.getNetworkOperator();
		info.simOperator = tm.getSimOperator();
		info.phoneType = tm.getPhoneType();
		info.simCountry = tm.getSimCountryIso();
		return info;
	}
}
