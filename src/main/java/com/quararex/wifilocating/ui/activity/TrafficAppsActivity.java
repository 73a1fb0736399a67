package com.quararex.wifilocating.ui.activity;

import android.app.ListActivity;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/** The app wall's data-usage tool: the installed apps with the data each has moved. */
public class TrafficAppsActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList rows = new ArrayList();
        List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            long bytes = TrafficStats.getUidRxBytes(app.uid) + TrafficStats.getUidTxBytes(app.uid);
            if (bytes > 0) {
                rows.add(getPackageManager().getApplicationLabel(app) + ": " + Formatter.formatFileSize(this, bytes));
            }
        }
        setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, rows));
    }
}
