package com.quararex.stats;

/**
 * The phone and SIM details sent with the start-up report, read once from TelephonyManager.
 */
final class PhoneInfo {
	String deviceId;
	String operatorName;
	String operator;
	String simOperator;
	int networkType;
	int phoneType;
	String phoneNumber;
	String simCountry;

	String getDeviceId() {
		return deviceId;
	}

	String getOperatorName() {
		return operatorName;
	}

	String getOperator() {
		return operator;
	}

	String getSimOperator() {
		return simOperator;
	}

	int getNetworkType() {
		return networkType;
	}

	int getPhoneType() {
		return phoneType;
	}

	String getPhoneNumber() {
		return phoneNumber;
	}

	String getSimCountry() {
		return simCountry;
	}
}
