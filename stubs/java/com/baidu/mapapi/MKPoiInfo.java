/* Stand-in for the Baidu Map SDK (com.baidu.mapapi, old flat API): a plain replacement with only the members this app calls. */
package com.baidu.mapapi;

/** One place found by a search. */
public class MKPoiInfo {
    public String name;
    public String city;
    public String phoneNum;
    public String address;
    public GeoPoint pt;
}
