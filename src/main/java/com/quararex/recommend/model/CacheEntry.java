package com.quararex.recommend.model;

/**
 * A key/value pair the page keeps; expireTime is an absolute time in ms (never by default).
 */
public final class CacheEntry {
    public String key;
    public String value;
    public long expireTime = Long.MAX_VALUE;
}
