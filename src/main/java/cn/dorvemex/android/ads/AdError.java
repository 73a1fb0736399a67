package cn.dorvemex.android.ads;

import org.json.JSONObject;

final class AdError {

	final AdResponse response;

	private int code;
	private String text;

	AdError(AdResponse response, JSONObject err) {
		this.response = response;
		// A null object or missing keys leave code at 0 and text null.
		if (err != null) {
			this.code = err.optInt("code", 0);
			this.text = err.optString("text", null);
		}
	}

	protected final int getCode() {
		return this.code;
	}

	protected final String getText() {
		return this.text;
	}
}
