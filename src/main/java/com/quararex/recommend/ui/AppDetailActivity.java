package com.quararex.recommend.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararex.recommend.action.RecommendHelper;
import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.net.AppListCallback;

/**
 * The native detail of one app (extra appid): its name, version and download/install button.
 */
public class AppDetailActivity extends Activity implements AppListCallback {
    AppInfo item;
    Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = AppManager.findAppInfo(getIntent().getStringExtra("appid"));
        if (item == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(item.name + "\n" + item.packageName + " (" + item.versionCode + ")");
        root.addView(name);
        button = new Button(this);
        root.addView(button);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onTaskFinished(1);
    }

    @Override
    public void onTaskFinished(int errcode) {
        if (item == null)
            return;
        item.refreshStatus(this);
        RecommendHelper.setButtonState(this, this, button, item, false);
    }
}
