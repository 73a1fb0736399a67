/*
 * Adapts the map library's MKSearchListener to three narrower callbacks. Address, POI and
 * suggestion results go to whichever callback is currently set, while bus and route results are
 * ignored. Each callback is optional and can be replaced at any time. A result that arrives while
 * its callback is null is dropped, so a callback must be set before the search starts for its
 * result to be seen.
 */
package com.quararex.wifilocating.netutil;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

public final class SearchResultListener implements MKSearchListener {

    private AddrResultCallback addrCallback;

    private SuggestionResultCallback suggestionCallback;

    private PoiResultCallback poiCallback;

    public final void setAddrCallback(AddrResultCallback addrCallback) {
        this.addrCallback = addrCallback;
    }

    @Override
    public final void onGetAddrResult(MKAddrInfo mkAddrInfo, int result) {
        if (addrCallback != null) {
            addrCallback.onAddrResult(mkAddrInfo, result);
        }
    }

    /**
     * Bus, driving, transit and walking results have no callback in this class, so these bodies
     * stay empty.
     */
    @Override
    public final void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

    }

    @Override
    public final void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

    }

    public final void setPoiCallback(PoiResultCallback poiCallback) {
        this.poiCallback = poiCallback;
    }

    /**
     * The type argument is discarded. Only the result object and its code reach PoiResultCallback.
     */
    @Override
    public final void onGetPoiResult(MKPoiResult mkPoiResult, int type,
            int resultCode) {
        if (poiCallback != null) {
            poiCallback.onPoiResult(mkPoiResult, resultCode);
        }
    }

    @Override
    public final void onGetSuggestionResult(MKSuggestionResult result, int error) {
        if (suggestionCallback != null) {
            suggestionCallback.onSuggestionResult(result, error);
        }
    }

    public final void setSuggestionCallback(
            SuggestionResultCallback suggestionCallback) {
        this.suggestionCallback = suggestionCallback;
    }

    @Override
    public final void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

    }

    @Override
    public final void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

    }
}
