/* Stand-in for the Baidu Map SDK (com.baidu.mapapi, old flat API): a plain replacement with only the members this app calls. */
package com.baidu.mapapi;

/** Route search result; this app never requests routes, so it carries nothing. */
public class MKDrivingRouteResult {
}
