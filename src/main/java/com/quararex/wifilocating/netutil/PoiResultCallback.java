/*
 * Callback that receives a point-of-interest search result from the map library, with its result
 * code.
 */
package com.quararex.wifilocating.netutil;

import com.baidu.mapapi.MKPoiResult;

public interface PoiResultCallback {
	public void onPoiResult(MKPoiResult result, int resultCode);
}
