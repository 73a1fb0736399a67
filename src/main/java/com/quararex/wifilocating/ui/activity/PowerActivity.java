package com.quararex.wifilocating.ui.activity;

/** The app wall's power-saving tool: the Wi-Fi power-saving settings. */
public class PowerActivity extends SettingActivity {
}
