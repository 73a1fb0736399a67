/*
 * Callback that receives an int status, status text, a message and an snID string.
 */
package com.quararex.util.openapi.callback;

public interface DetailedResultCallback {

	public abstract void onDetailedResult(int statusCode, String status,
			String responseMessage, String snID);

}
