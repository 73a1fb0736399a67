package com.quararex.wifilocating.map;

import java.util.HashMap;

/**
 * Receives one located and reverse-geocoded result (keys lati, longi, address, city) with its code:
 * 0 address found, 1 no fix, 2 no address, -1 no fix in time.
 */
public interface ApResultListener {
    void onQueryResult(HashMap results, int code);
}
