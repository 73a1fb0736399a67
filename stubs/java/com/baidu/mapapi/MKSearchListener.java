/* Stand-in for the Baidu Map SDK (com.baidu.mapapi, old flat API): a plain replacement with only the members this app calls. */
package com.baidu.mapapi;

/** Receives the answers of an {@link MKSearch}. */
public interface MKSearchListener {
    void onGetAddrResult(MKAddrInfo info, int error);

    void onGetBusDetailResult(MKBusLineResult result, int error);

    void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

    void onGetPoiResult(MKPoiResult result, int type, int error);

    void onGetSuggestionResult(MKSuggestionResult result, int error);

    void onGetTransitRouteResult(MKTransitRouteResult result, int error);

    void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);
}
