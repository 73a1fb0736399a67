package com.quararex.recommend.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quararex.recommend.RecommendManager;
import com.quararex.recommend.action.RecommendHelper;
import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.AppList;
import com.quararex.recommend.net.AppListCallback;

/**
 * The native recommendation list (old systems without the HTML page): one row per app with its
 * download/install button; a tap on the row opens the app's detail.
 */
public class AppListActivity extends Activity implements AppListCallback {
    ListView listView;
    final Adapter adapter = new Adapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button downloads = new Button(this);
        downloads.setText(RecommendHelper.getStringId(this, "rc_downloads"));
        downloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppListActivity.this, DownloadActivity.class));
            }
        });
        root.addView(downloads);
        listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AppListActivity.this, AppDetailActivity.class);
                intent.putExtra("appid", adapter.getItem(position).appId);
                startActivity(intent);
            }
        });
        root.addView(listView);
        setContentView(root);
        RecommendManager.refreshAppList(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onTaskFinished(1);
    }

    @Override
    public void onTaskFinished(int errcode) {
        AppList list = AppManager.getInstance().getAppList();
        for (int i = 0; i < list.size(); i++)
            list.get(i).refreshStatus(this);
        adapter.notifyDataSetChanged();
    }

    final class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return AppManager.getInstance().getAppList().size();
        }

        @Override
        public AppInfo getItem(int position) {
            return AppManager.getInstance().getAppList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(AppListActivity.this);
            TextView name = new TextView(AppListActivity.this);
            Button button = new Button(AppListActivity.this);
            button.setFocusable(false);
            AppInfo item = getItem(position);
            name.setText(item.name);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(button);
            RecommendHelper.setButtonState(AppListActivity.this, AppListActivity.this, button, item, true);
            return row;
        }
    }
}
