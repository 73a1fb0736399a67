/*
 * Collects device, SIM and app details and posts them to a stats server under four API names.
 * Records that fail to send go into a file under /sdcard/.system named after the package.
 * startUploads runs the stored-package upload, the start report and, only after enableErrorReport,
 * the error report, each on its own thread. Each thread wraps its data with postParam, calls send,
 * and calls saveRecord on failure.
 */
package com.quararex.stats;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatsReporter {

	Context context = null;

	PhoneInfo simInfo = null;

	BuildInfo deviceInfo = null;

	boolean errorReportEnabled = false;

	public StatsReporter(Context context) {
		this.context = context;
		
		simInfo = PhoneInfoReader.load(this.context);
		deviceInfo = BuildInfoFactory.create();
	}

	/**
	 * Builds application_key, time, mac and device_id into a query string in that order and
	 * returns its MD5; absent keys are skipped, so {application_key:k, time:t} hashes
	 * application_key=k&time=t. Gives null if a read throws JSONException.
	 */
	private static String signParams(JSONObject params) {
		String signParam = null;
		StringBuilder sb = new StringBuilder();
		try {
			if (params.has("application_key")) {
				sb.append(String.format("application_key=%s",
						params.getString("application_key")));
			}
			if (params.has("time")) {
				sb.append(String.format("&time=%s", params.getString("time")));
			}
			if (params.has("mac")) {
				sb.append(String.format("&mac=%s", params.getString("mac")));
			}
			if (params.has("device_id")) {
				sb.append(String.format("&device_id=%s",
						params.getString("device_id")));
			}
			
			signParam = Md5Util.md5(sb.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return signParam;
	}

	/**
	 * Wraps the JSON as two form fields: API holds the name and Param holds the JSON text.
	 */
	static List postParam(String api, JSONObject params) {
		List param = new ArrayList<>();
		param.add(new BasicNameValuePair("API", api));
		param.add(new BasicNameValuePair("Param", params.toString()));
		return param;
	}
	
	public static boolean send(String api, List params) {
		boolean result = false;
		// A null or empty list skips the post and returns false.
		if (params != null && params.size() != 0) {
			String reportUrl = null;

			if (api.equals("Service.OnStart")) {
				reportUrl = "http://stat.sdo.com/stat/mobile.php?";
			} else if (api.equals("Service.CustomEvent")) {
				reportUrl = "http://stat.sdo.com/stat/event.php?";
			} else if (api.equals("Service.ErrorReport")) {
				reportUrl = "http://stat.sdo.com/stat/error.php?";
			} else if (api.equals("Service.SendPackage")) {
				reportUrl = "http://stat.sdo.com/stat/package.php?";
			}

			HttpSender httpManager = new HttpSender();
			result = httpManager.postForm(reportUrl, params) != null ? true
					: false;
		}

		return result;
	}

	public final void enableErrorReport() {
		errorReportEnabled = true;
	}

	/**
	 * Appends to the shared file; an IOException is printed and the record is lost.
	 */
	public final void saveRecord(int type, JSONObject record) {
		try {
			String strFile = "/sdcard/.system/"	+ context.getPackageName();
			EventFileStore.appendRecord(strFile, type, record);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The threads run concurrently, so a record saved by a failing start report may only be
	 * uploaded by the package thread of a later call.
	 */
	public final void startUploads() {
		SendPackageThread sendPackageThread = new SendPackageThread(this);
		sendPackageThread.start();
		
		if (errorReportEnabled)
		{
			ErrorReportThread errorReportThread = new ErrorReportThread(this);
			errorReportThread.start();
		}
		
		OnStartReporterThread onStartReporterThread = new OnStartReporterThread(this);
		onStartReporterThread.start();
	}

	public final JSONObject collectDeviceInfo() {
		JSONObject params = new JSONObject();

		try {
			// Build and phone info are loaded again here if the constructor got null.
			if (deviceInfo == null){
				deviceInfo = BuildInfoFactory.create();
			}

			params.put("mac", MacAddressUtil.getMacAddress(context));
			params.put("os", "Android");
				
			if (deviceInfo != null) {
				params.put("os_version", deviceInfo.getOsVersion());
				params.put("model", deviceInfo.getModel());
				params.put("manufacturer", deviceInfo.getManufacturer());
			}
			
			params.put("resolution", ScreenUtil.getResolution(context));
			
			params.put("dpi", String.valueOf(ScreenUtil.getDpi(context)));
			
			params.put("application_key", AppConfig.getApplicationKey(context));
			
			// 	增加android_id 等应用唯一标识字段
			params.put("android_id", android.provider.Settings.Secure.getString(
					context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
			
			
			params.put("app", context.getPackageName());
			params.put("channel", AppConfig.getChannel(context));
			params.put("version_name", AppVersion.getVersionName(context));
			params.put("version_code", AppVersion.getVersionCode(context));

			if (simInfo == null) {
				simInfo = PhoneInfoReader.load(context);
			}

			if (simInfo != null) {
				params.put("device_id", simInfo.getDeviceId());
				params.put("operator_name", simInfo.getOperatorName());
				params.put("operator", simInfo.getOperator());
				params.put("sim_operator", simInfo.getSimOperator());
				params.put("network_type", simInfo.getNetworkType());
				params.put("phone_type", simInfo.getPhoneType());
				params.put("phone_number", simInfo.getPhoneNumber());
				params.put("sim_country", simInfo.getSimCountry());
			}

			// Get current date
			Date date = new Date();

			// Compose current time as string
			StringBuilder dateTime = new StringBuilder();

			// getYear() is an offset from 1900, getMonth() is zero-based
			dateTime.append(date.getYear() + 1900).append("-")
					.append(date.getMonth() + 1).append("-")
					.append(date.getDate()).append(" ")
					.append(date.getHours()).append(":")
					.append(date.getMinutes()).append(":")
					.append(date.getSeconds());

			// time must be set before hashcode because signParams reads it from this object;
			// fields are not zero-padded, so 5 March at 9:07:02 gives 3-5 9:7:2 after the year.
			params.put("time", dateTime.toString());
			params.put("hashcode", signParams(params));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return params;
	}
}
