/* Stand-in for the Baidu Map SDK (com.baidu.mapapi, old flat API): a plain replacement with only the members this app calls. */
package com.baidu.mapapi;

/** One suggested place name. */
public class MKSuggestionInfo {
    public String key;
    public String city;
}
