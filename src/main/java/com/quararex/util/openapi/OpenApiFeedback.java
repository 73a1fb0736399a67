/*
 * Turns login outcomes into feedback. When NetworkManager is enabled it logs and tracks every
 * result; then, for login sources other than 10, 21, 70, 80 and 90, it sends a timed event report
 * and runs a LoginFeedBackTask. Both use NetworkManager.startTime, which must be set before
 * reportLogin reaches that branch.
 */
package com.quararex.util.openapi;

import android.content.Context;

import com.quararex.login.EventReporter;
import com.quararex.login.GuidTimeUtil;
import com.quararex.login.LoginFeedBackTask;
import com.quararex.login.NetworkManager;
import com.quararex.login.Logger;
import com.quararex.login.SdkConfig;
import com.quararex.login.StatTracker;

import java.util.Date;

public final class OpenApiFeedback {

	/**
	 * An unknown code gives an empty string, never null.
	 */
	public static String getErrorMessage(int code) {
		if (SdkConfig.errorMessages.containsKey(code)) {
			return (String) SdkConfig.errorMessages.get(code);
		}
		return "";
	}

	public static void reportLogin(Context context, boolean success,
			int errorCode, String msg) {
		if (NetworkManager.isEnabled()) {
			Logger.info("OpenAPI", "loginFeedBack "+success+" "+errorCode+" "+msg);
			StatTracker.track(StatTracker.CATEGORY, StatTracker.EVENT,
					new String[] { "ctx", StatTracker.KEY_FLAG,
							StatTracker.KEY_CODE, StatTracker.KEY_MESSAGE },
					new Object[] { context, success, errorCode, msg });
			switch (NetworkManager.loginSource) {
			case 10:
			case 21:
			case 70:
			case 80:
			case 90:
				break;
			default: {
				// send report
				long duration = new Date().getTime()
						- NetworkManager.startTime.getTime();
				// The duration is the milliseconds from startTime to now; a start 2500 ms ago
				// gives 2500.
				GuidTimeUtil gtu = new GuidTimeUtil(context,
						NetworkManager.loginSource, "199",
						NetworkManager.startTime.getTime(), errorCode,
						duration, msg);
				EventReporter.report(context, gtu);
				// send login report
				LoginFeedBackTask loginFeedBack = new LoginFeedBackTask(
						context, success, errorCode, msg,
						NetworkManager.loginSource);
				loginFeedBack.execute();
			}
			}
		}
	}
}
