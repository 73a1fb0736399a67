/*
 * Callback with the same three arguments as CompletionCallback, delivered through onResult.
 */
package com.quararex.util.openapi.callback;

public interface ResultCallback {
	public abstract void onResult(int responseCode, String statusCode,
			String responseMessage);
}
