/*
 * One RequestQueue item: the task, extras for its execute call, the cookie the queue assigns, and
 * whether tasks with the same key may repeat.
 */
package com.quararex.recommend.net;

import android.os.Bundle;

import com.quararex.recommend.util.task.RequestTask;

public final class RequestEntry {

    public RequestTask task;

    public Bundle extras;

    public int cookie;

    public boolean allowRepeat;

    public RequestEntry(RequestTask task, Bundle extras) {
        this.task = task;
        this.extras = extras;
        allowRepeat = true;
    }
}
