/* Stand-in for the Baidu Map SDK (com.baidu.mapapi, old flat API): a plain replacement with only the members this app calls. */
package com.baidu.mapapi;

/** Parts of a geocoded address. */
public class MKGeocoderAddressComponent {
    public String city;
}
