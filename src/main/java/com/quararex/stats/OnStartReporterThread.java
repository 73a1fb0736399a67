/*
 * Sends the device snapshot from collectDeviceInfo as a Service.OnStart call and, if the send
 * fails, stores the same object as a type 0 record.
 */
package com.quararex.stats;

import java.util.List;

import org.json.JSONObject;

final class OnStartReporterThread extends Thread {
	
	final StatsReporter reporter;
	
	OnStartReporterThread(StatsReporter reporter) {
		this.reporter = reporter;
	}
	
	@Override
	public final void run() {
		JSONObject params = reporter.collectDeviceInfo();
		List param = StatsReporter.postParam("Service.OnStart", params);
		
		if(!StatsReporter.send("Service.OnStart", param)) {
			reporter.saveRecord(0 , params);
		}
	}
}
