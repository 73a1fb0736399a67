package com.quararex.stats;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class SendPackageThread extends Thread {
	
	final StatsReporter reporter;
	
	SendPackageThread(StatsReporter reporter){
		this.reporter = reporter;
	}
	
	@Override
	public final void run() {
		// Records appended while the package is read and sent would be deleted with it unsent, so
		// the appends wait.
		synchronized (EventFileStore.class) {
			JSONObject records = null;
			String strFile = "/sdcard/.system/" + reporter.context.getPackageName();
			try {
				String jsonString = EventFileStore.readFile(strFile);
				if(jsonString != null) {
					records = new JSONObject(jsonString);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		
			if (records != null) {
				List param = StatsReporter.postParam("Service.SendPackage", records);
			
				if (StatsReporter.send("Service.SendPackage", param)) {
					File file = new File(strFile);
					file.delete();
				}
			}
		}
	}
}
