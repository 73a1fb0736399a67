/*
 * Callback that receives search suggestions from the map library, together with an error code.
 */
package com.quararex.wifilocating.netutil;

import com.baidu.mapapi.MKSuggestionResult;

public interface SuggestionResultCallback {
    public void onSuggestionResult(MKSuggestionResult result, int error);
}
