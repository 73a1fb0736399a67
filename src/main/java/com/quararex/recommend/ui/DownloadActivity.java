package com.quararex.recommend.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.model.DownloadRecordStore;
import com.quararex.recommend.model.DownloadTask;

/**
 * The download records: name, state and how much is on disk.
 */
public class DownloadActivity extends Activity {
    private static final String[] STATES = { "等待", "", "下载中", "失败", "完成", "等待继续" };
    TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = new TextView(this);
        setContentView(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StringBuilder sb = new StringBuilder();
        DownloadRecordStore store = AppManager.getInstance().recordStore;
        for (int i = 0; i < store.size(); i++) {
            DownloadTask task = store.get(i);
            sb.append(task.getName()).append("  ").append(STATES[task.status]).append("  ")
                    .append(task.downloadedSize / 1024).append("/").append(task.expectedSize / 1024).append(" KB\n");
        }
        text.setText(sb);
    }
}
