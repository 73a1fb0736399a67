/*
 * Formats dates as compact digit strings in the device's default time zone: full timestamps as
 * yyyyMMddHHmmss, and the current hour as two digits.
 */
package com.quararex.wifilocating.netutil;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
	/**
	 * Shared static formatter. A time of 3:05:09 PM yields a string ending in 150509, and
	 * getCurrentHour at that moment yields 15.
	 */
	private static final SimpleDateFormat fullTimeFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat(
			"yyyyMMdd");
	private static final SimpleDateFormat hourFormat = new SimpleDateFormat("HH");

	public static final String formatFullTime(Date date) {
		return fullTimeFormat.format(date);
	}

	public static final String getCurrentHour() {
		return hourFormat.format(new Date());
	}

	public static final String getCurrentFullTime() {
		return fullTimeFormat.format(new Date());
	}
}
