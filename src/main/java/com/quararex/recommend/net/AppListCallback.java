package com.quararex.recommend.net;

/**
 * Told on the main thread when a request it handed in has finished: errcode 1 is success (see
 * HttpRequester.getErrorMessage for the rest).
 */
public interface AppListCallback {
    void onTaskFinished(int errcode);
}
