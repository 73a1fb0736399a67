package com.quararex.login;

import android.content.Context;

import org.json.JSONObject;

/**
 * Gives the header of each data-collection batch; null stops the batch.
 */
interface MessageSink {
    JSONObject buildHeader(Context context);
}
