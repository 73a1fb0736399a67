/*
 * Schedules the SDK's recurring background work. start checks and stores the app and channel ids,
 * starts the request dispatcher, resumes RecommendManager, then queues four PeriodicTask objects
 * on one shared handler, with task id 0 for cache, 1 for report, 2 for update and 3 for sync, and
 * starts an alarm. Each task first fires one full interval after start, not at once. stop removes
 * all four from the handler and cancels the alarm.
 */
package com.quararex.recommend.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quararex.recommend.RecommendManager;
import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.services.OnAlarmReceiver;
import com.quararex.recommend.services.RecommendAlarm;
import com.quararex.recommend.util.UpdateScheduler;
import com.quararex.recommend.util.common.PackageInstaller;

public final class RecommendService {

	/**
	 * Every PeriodicTask sends its messages to this handler and reposts itself here, so
	 * removeCallbacks on it is what ends a task.
	 */
	static Handler handler = new ServiceHandler();

	public static PeriodicTask syncTask = null;
	public static PeriodicTask cacheTask = null;
	public static PeriodicTask reportTask = null;
	public static PeriodicTask updateTask = null;
	private static final long syncInterval = 86400000L; // 1 day
	private static final long cacheInterval = 86400000L; // 1 day
	private static final long reportInterval = 86400000L; // 1 day
	private static final long updateInterval = 21600000L; // 6 hours
	public static RecommendAlarm alarmHelper = null;

	public static void stop() {
		Log.d("Rmd2.5h", "recommend-----stopService-----");
		handler.removeCallbacks(syncTask);
		handler.removeCallbacks(cacheTask);
		handler.removeCallbacks(reportTask);
		handler.removeCallbacks(updateTask);
		if (alarmHelper != null) {
			alarmHelper.cancel();
		}
	}

	public static boolean start(Context context, String appId, String channelId) {
		Log.d("Rmd2.5h", "recommend-----startService-----");
		// Unlike RecommendAPI.init, missing ids are only logged, and appId is stored before
		// channelId is checked.
		if (null == appId || appId.trim().equalsIgnoreCase("")) {
			Log.d("Rmd2.5h", "AppId must be seted");
			return false;
		}
	
		AppManager.getInstance().appId = appId;
	
		if (null == channelId || channelId.trim().equalsIgnoreCase("")) {
			Log.d("Rmd2.5h", "ChannelId must be seted");
			return false;
		}
	
		AppManager.getInstance().channelId = channelId;
	
		UpdateScheduler.getInstance().startRefresh();
		RecommendManager.getInstance().resume(context);
	
		// A start without a stop before it ends the earlier tasks, which stop cannot reach once replaced.
		stop();
		cacheTask = new PeriodicTask(context, 0, cacheInterval);
		reportTask = new PeriodicTask(context, 1, reportInterval);
		updateTask = new PeriodicTask(context, 2, updateInterval);
		syncTask = new PeriodicTask(context, 3, syncInterval);
	
		handler.postDelayed(cacheTask, cacheInterval);
		handler.postDelayed(reportTask, reportInterval);
		handler.postDelayed(updateTask, updateInterval);
		handler.postDelayed(syncTask, syncInterval);
	
		PackageInstaller.hasPermission(context,
				"android.permission.ACCESS_FINE_LOCATION");
		// The alarm helper is built once with the first context passed in and reused by later
		// starts.
		if (alarmHelper == null) { 
			alarmHelper = new RecommendAlarm(context, OnAlarmReceiver.class);
		}
	
		alarmHelper.start();
	
		return true;
	}

}
