/*
 * Shows the About screen: a version line and a list of entries named by a string-array resource.
 * Each entry pairs with a local HTML asset URL and a target activity. The names, urls and
 * targetActivities arrays line up by position, and the item click listener is handed this
 * activity.
 */
package com.quararex.wifilocating.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关于界面
 */
public class AboutActivity extends Activity {
	
	/**
	 * 列表对象 
	 */
	private ListView listView;
	
	/**
	 * 显示列表的名称对象数组
	 */
	String names[];
	
	/**
	 * 显示列表的连接对象数组
	 */
	String urls[];
	
	/**
	 * 指向目标页面的数组
	 */
	ArrayList targetActivities;

	/**
	 * 框架重写方法，创建时执行
	 */
    protected void onCreate(Bundle savedInstanceState) {
        
    	// 调用父类的方法
    	super.onCreate(savedInstanceState);
    	
    	// 设置内容为布局文件
        setContentView(R.layout.act_about);
        
        // 查找列表
        listView = (ListView) findViewById(R.id.act_about_list);
        
        // 显示版本号
        TextView ver = (TextView) findViewById(R.id.act_about_ver);
        // The version name is formatted into the act_about_tv_ver string resource.
        ver.setText(getString(R.string.act_about_tv_ver, GlobalApplication.getInstance().getVersionName()));
        
        // 读取列表标签数组
        names = getResources().getStringArray(R.array.about_list_name);
        
        // 读取列表内容连接数组 
        urls = new String[] { "file:///android_asset/html/appintro.html", "file:///android_asset/html/qa.html", "file:///android_asset/html/agreement.html" };
        
        // 设置对应的页面
        targetActivities = new ArrayList();
        // All three entries open WebviewActivity; position i pairs with urls[i].
        targetActivities.add(WebviewActivity.class);
        targetActivities.add(WebviewActivity.class);
        targetActivities.add(WebviewActivity.class);

        // 列表内容的数据集合
        ArrayList data = new ArrayList();
        // The row count follows the names resource, not urls, so both must keep the same length
        // for positions to match.
        for (int i = 0, c = names.length; i < c; i++) {
            // 填充数据
            HashMap item = new HashMap();
            item.put("name", names[i]);
            data.add(item);
        }
        
        // 添加适配器
        SimpleAdapter sa = new SimpleAdapter(this, data, R.layout.map_ap_address_list_item,
                new String[] { "name" }, new int[] { R.id.map_ap_address_list_text });
        // SimpleAdapter binds each map's "name" value to the map_ap_address_list_text view in the
        // row layout.
        listView.setAdapter(sa);
        
        // 标签列表的点击监听对象
        listView.setOnItemClickListener(new AboutItemClickListener(this));
    }

    /**
     * 按钮返回事件监听对象
     * @param v 按钮对象
     */
    public void btnBack(View v) {
    	// 关闭当前页面
        finish();
    }
}
