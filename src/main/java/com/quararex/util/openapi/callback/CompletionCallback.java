/*
 * Callback that receives a numeric response code, a status string and a message.
 */
package com.quararex.util.openapi.callback;

public interface CompletionCallback {
	public void onComplete(int responseCode, String statusCode,
			String responseMessage);
}
