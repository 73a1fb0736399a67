package com.quararex.wifilocating.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. The notification and the widgets open it too (on the Wi-Fi tab, which is the home
 * screen's first tab). It hands on to HomeActivity and closes.
 */
public class WelcomeActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
