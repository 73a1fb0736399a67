/*
 * Test screen that posts a signed device request to a config endpoint and applies the JSON reply
 * to a WebViewBackstage. btnLoadTestUrl targets a domain typed by the user, or the default
 * endpoint when the field is blank; btnLoadUrl always uses the default. buildRequestInfo returns
 * the parsed reply, or null if the request or parsing fails, and that result goes straight to
 * applyConfig.
 */
package com.quararex.wifilocating.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.netutil.FormPostClient;
import com.quararex.wifilocating.netutil.SignUtil;
import com.quararex.wifilocating.netutil.StringUtils;
import com.quararex.wifilocating.netutil.WifiUtil;
import com.quararex.wifilocating.ui.activity.support.WebViewBackstage;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 测试WebViewBackstage加载服务器配置的界面
 */
public class BeWebViewActivity extends Activity {
	/**
	 * The webView.
	 */
	private WebViewBackstage webView;

	/**
	 * The domainInput.
	 */
	private EditText domainInput;

	private static JSONObject buildRequestInfo(String url) {
		HashMap params = com.quararex.wifilocating.db.DeviceApi
				.buildBaseParams();
		params.put("imei", GlobalApplication.getInstance().getImei());
		params.put("mac", WifiUtil.getMacAddress());
		params.put("pid", "wvq");

		// The signature is computed before "test" is added, so "test" is not covered by it.
		String sign = SignUtil.signParams(params);
		params.put("sign", sign);
		params.put("test", "y");

		FormPostClient http = new FormPostClient(url);
		String errorMessage = null;
		JSONObject json = null;
		try {
			errorMessage = url + " request:" + params.toString();
			String result = http.request(params);
			errorMessage = url + " return:" + result;
			// Any failure, whether in the request or in parsing the reply, falls through and
			// returns null.
			json = new JSONObject(result);
			return json;
		} catch (Exception ex) {
			errorMessage = "Error while calling getURLInfo. [" + url + "]"
					+ ex.getMessage();
		}
		return json;
	}

	public void btnLoadTestUrl(View view) {
		String testDomain = domainInput.getText().toString();
		String url = "";
		if (StringUtils.isBlank(testDomain)) {
			url = "http://wifi02.service.example/wifiapi/fa.cmd";
		} else {
			testDomain = testDomain.replaceFirst("(?i)^https?://", "");
			if (testDomain.endsWith("/"))
				testDomain = testDomain.substring(0, testDomain.length() - 1);
			if (testDomain.indexOf("/") != -1)
				url = "http://" + testDomain;
			else
				url = "http://" + testDomain + "/wifiapi/fa.cmd";
		}

		JSONObject params = buildRequestInfo(url);
		WebViewBackstage.applyConfig(params, webView);
	}

	public void btnLoadUrl(View view) {
		try {
			JSONObject params = buildRequestInfo("http://wifi02.service.example/wifiapi/fa.cmd");
			WebViewBackstage.applyConfig(params, webView);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bewebview);
		webView = (WebViewBackstage) findViewById(R.id.act_bewebview_webview);
		// The default client is set before any button can apply a config.
		webView.setDefaultClient();
		domainInput = (EditText) findViewById(R.id.act_bewebview_testdomain);
	}
}
