/*
 * Serializable holder for the outcome of WifiUtil.checkInternetAccess. It records whether a check
 * server answered, whether the answer counted as redirected, and, in that case, the response body
 * as info. Both flags start out false.
 */
package com.quararex.wifilocating.netutil;

import java.io.Serializable;

public final class InternetCheckResult implements Serializable {
	private boolean internetAccessible = false;
	private boolean redirected = false;
	private String info;
	public final void setInfo(String info) {
		this.info = info;
	}
	public final void setInternetAccessible(boolean internetAccessible) {
		this.internetAccessible = internetAccessible;
	}
	public final boolean isInternetAccessible() {
		return this.internetAccessible;
	}
	public final void setRedirected(boolean redirected) {
		this.redirected = redirected;
	}
	public final boolean isRedirected() {
		return this.redirected;
	}
	public final String getInfo() {
		return this.info;
	}
	@Override
	public final String toString() {
		return this.internetAccessible + "," + this.redirected;
	}
}
