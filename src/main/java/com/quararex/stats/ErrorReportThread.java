/*
 * Reads the stored error log and, if it holds text, posts it as a Service.ErrorReport call. The
 * call carries the app key, device identifiers, OS version, model and version code. If the send
 * fails, the same object is saved as a type 2 record so that a later package upload can carry it.
 */
package com.quararex.stats;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class ErrorReportThread extends Thread {
	
	final StatsReporter reporter;
	
	ErrorReportThread(StatsReporter reporter){
		this.reporter = reporter;
	}
	
	@Override
	public final void run() {
		String errorRecord = ErrorLog.read(reporter.context);
		// A missing or empty log ends the thread before any network call.
		if(errorRecord == null || errorRecord.length() == 0)
			return;

		JSONObject params = new JSONObject();
		
		
		try {
			params.put("application_key", AppConfig.getApplicationKey(reporter.context));
			params.put("android_id", android.provider.Settings.Secure.getString(
					reporter.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
			params.put("mac", MacAddressUtil.getMacAddress(reporter.context));
			
			if (reporter.deviceInfo != null) {
				params.put("os_version", reporter.deviceInfo.getOsVersion());
				params.put("model", reporter.deviceInfo.getModel());
			}
			
			params.put("version_code", AppVersion.getVersionCode(reporter.context));
			params.put("app", reporter.context.getPackageName());
			params.put("error_content", errorRecord);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If a put threw part way, the object is still sent with the fields added before the
		// failure.
		List param = StatsReporter.postParam("Service.ErrorReport", params);
		
		if (!StatsReporter.send("Service.ErrorReport", param)) {
			reporter.saveRecord(2, params);
		}
	}
	
}
