/*
 * Callback that receives an address lookup result from the map library, together with its integer
 * result code.
 */
package com.quararex.wifilocating.netutil;

import com.baidu.mapapi.MKAddrInfo;

public interface AddrResultCallback {
    public void onAddrResult(MKAddrInfo mkAddrInfo, int result);
}
