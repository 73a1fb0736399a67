/*
 * Queues RequestTask instances through one shared instance and runs them a few at a time. add and
 * addWithCookie wrap a task in a RequestEntry and append it to the pending FIFO under the instance
 * lock. They return the entry's cookie, or 0 when a no-repeat task's key is already in recentKeys.
 * dispatch takes up to three pending entries per call, executes each with its extras and cookie,
 * and records the task under that cookie in running. Callers must call dispatch again to drain the
 * rest, and call removeTask once a task is done so its key can be queued again.
 */
package com.quararex.recommend.net;

import android.os.Bundle;
import android.util.Log;

import com.quararex.recommend.util.task.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求队列，这是一个单例类
 */
public final class RequestQueue {

    private static RequestQueue instance = new RequestQueue();
    /**
     * Source of cookies for add. nextCookie increments before returning, so the first cookie
     * handed out is 1001.
     */
    private AtomicInteger cookieCounter = new AtomicInteger(1000);
    /**
     * Entries waiting for dispatch, in submission order.
     */
    private LinkedList pending;
    /**
     * Maps each dispatched cookie to its task, until removeTask drops it.
     */
    private Map running;
    /**
     * Keys of queued or running no-repeat tasks. A key stays here until removeTask is called for
     * its cookie.
     */
    private List recentKeys;

    private RequestQueue() {
        pending = null;
        running = null;
        recentKeys = null;
        pending = new LinkedList();
        running = new HashMap();
        recentKeys = new ArrayList();
    }

    /**
     * Queues a task under a cookie the caller chooses, always as no-repeat. A second task whose
     * key is already listed returns 0 and is not queued.
     */
    public static int addWithCookie(int cookie, RequestTask task) {
        RequestEntry entry = new RequestEntry(task, null);
        entry.allowRepeat = false;
        return instance.enqueue(cookie, entry);
    }

    /**
     * Queues a task with a fresh cookie. With allowsRepeat false, a task whose key is already
     * listed returns 0.
     */
    public static int add(RequestTask task, Bundle extras, boolean allowsRepeat) {
        RequestEntry entry = new RequestEntry(task, extras);
        entry.allowRepeat = allowsRepeat;
        return instance.submit(entry);
    }

    public static RequestQueue getInstance() {
        return instance;
    }

    /**
     * Duplicate check and queueing for addWithCookie. The caller's cookie is used as given.
     */
    private Integer enqueue(int cookie, RequestEntry entry) {
        synchronized (this) {
            boolean match;
            match = false;
            long k = entry.task.getKey();
            if (entry.allowRepeat) {
                match = false;
            } else {
                for (int i = 0; i < recentKeys.size(); i++) {
                    if (k != ((Long) recentKeys.get(i)).longValue())
                        continue;
                    match = true;
                    break;
                }

            }
            if (match) {
                return Integer.valueOf(0);
            } else {
                entry.cookie = cookie;
                if (!entry.allowRepeat)
                    recentKeys.add(Long.valueOf(k));
                pending.offer(entry);
                return Integer.valueOf(cookie);
            }
        }
    }

    private Integer submit(RequestEntry entry) {
        synchronized (this) {
            boolean match;
            match = false;
            if (entry == null) {
                return Integer.valueOf(0);
            } else {
                // The cookie is drawn before the duplicate check, so a rejected entry still uses
                // up a number. If 1002 goes to a rejected entry, the next accepted one gets 1003.
                entry.cookie = nextCookie().intValue();
                // The duplicate check compares the absolute value of the key with the listed keys.
                long k = Math.abs(entry.task.getKey());
                if (entry.allowRepeat) {
                    match = false;
                } else {
                    for (int i = 0; i < recentKeys.size(); i++) {
                        if (k != ((Long) recentKeys.get(i)).longValue())
                            continue;
                        match = true;
                        break;
                    }

                }
                if (match) {

                    return Integer.valueOf(0);
                }
                if (entry.cookie == 0)
                    Log.d("Const.Tag", "Cookie:" + entry.cookie);
                if (!entry.allowRepeat)
                    recentKeys.add(Long.valueOf(entry.task.getKey()));
                pending.offer(entry);

                return Integer.valueOf(entry.cookie);
            }
        }
    }

    private Integer nextCookie() {
        synchronized (this) {
            return Integer.valueOf(instance.cookieCounter.addAndGet(1));
        }
    }

    /**
     * Takes the oldest pending entry, or returns null when nothing is waiting.
     */
    private RequestEntry pollNext() {
        synchronized (this) {
            if (pending == null) {
                return null;
            }
            if (pending.size() == 0) {
                return null;
            }
            return (RequestEntry) pending.poll();
        }
    }

    /**
     * Cookies that are not running are ignored. Long.valueOf makes this remove(Object), which
     * drops one matching key instead of removing by index.
     */
    public final void removeTask(int cookie) {
        RequestTask task = (RequestTask) running.get(Integer.valueOf(cookie));
        if (task != null) {
            long key = task.getKey();
            recentKeys.remove(Long.valueOf(key));
            running.remove(Integer.valueOf(cookie));
        }
    }

    /**
     * Returns null until the cookie's entry is dispatched, and again after removeTask.
     */
    public final RequestTask getTask(int cookie) {
        return (RequestTask) running.get(Integer.valueOf(cookie));
    }

    /**
     * Starts at most three entries per call and stops at the first empty poll. Each task is
     * executed before it is recorded in running. The entry's task reference is then cleared, since
     * running now holds the task.
     */
    public final void dispatch() {
        for (int i = 0; i < 3; i++) {
            RequestEntry entry = pollNext();
            if (entry == null) {
                break;
            }
            if (entry != null) {
                if (entry.cookie == 0)
                    Log.d("Rmd2.5h", "Cookie:" + cookieCounter);
                entry.task.execute(entry.extras, Integer.valueOf(entry.cookie));
                running.put(Integer.valueOf(entry.cookie), entry.task);
                entry.task = null;
            }
        }

    }
}
