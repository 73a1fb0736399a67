package com.quararex.wifilocating.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.pridato.wifinder17luyouqi.R;

/** The settings that GlobalPreferenceManager reads, kept in the default preferences. */
@SuppressWarnings("deprecation")
public class SettingActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_settings);
    }
}
