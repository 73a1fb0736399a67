/*
 * KeywordsFetchThread calls this on its worker thread once the keywords are saved.
 */
package com.quararex.wifilocating.ui.support;

public interface OnFetchCallback {
    void onFetched();
}
