/*
 * Carries out one operation named by the intent's "operation" extra and finishes at once. For
 * "setmobile", in any letter case, it sets mobile data to the opposite of
 * DeskWidgetHelper.mobileDataEnabled, and if that throws it opens the phone's data roaming
 * settings screen instead.
 */
package com.quararex.wifilocating.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.quararex.wifilocating.ui.activity.support.DeskWidgetHelper;
import com.quararex.wifilocating.netutil.WifiUtil;

public class PendingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent!=null){
			String operation = intent.getStringExtra("operation");
	        if ((operation != null) && (operation.equalsIgnoreCase("setmobile"))) {
			    try {
			        // 将当前数据连接取反开或者关
			        WifiUtil.setMobileDataEnabled(!DeskWidgetHelper.mobileDataEnabled);
			    } catch (Exception e) {
			        Intent intentMobile = new Intent("android.settings.DATA_ROAMING_SETTINGS");
			        intentMobile.setComponent(new ComponentName("com.android.phone",
			                "com.android.phone.Settings"));
			        startActivity(intentMobile);
			    }
			}
		}
		// Runs for every intent, including a missing intent or an unknown operation, so the
		// activity never stays open.
		finish();
	}
}
