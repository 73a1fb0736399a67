package com.quararex.wifilocating.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;

/** The user guide; once shown it is marked as seen. */
public class UserGuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_userguide);
        GlobalApplication.getInstance().getPreferenceStore().setUserGuideOnFirstScreenShown();
    }

    public void btnBack(View v) {
        finish();
    }
}
