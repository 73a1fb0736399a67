/*
 * Shared string constants: seven field names and seven event-type values, written exactly as
 * given.
 */
package com.quararex.login;

/**
 * Key names and event types of the data-collection messages.
 */
final class Keys {
    static final String TYPE = "type";
    static final String TIMESTAMP = "timestamp";
    static final String TAG = "tag";
    static final String LABEL = "label";
    static final String COUNT = "count";
    static final String HEADER = "header";
    static final String BODY = "body";

    /**
     * Event-type values. Each is a fixed lower-case string, so renaming one changes what the
     * messages carry.
     */
    static final String EVENT_FLUSH = "flush";
    static final String EVENT_TAG_LABEL = "tag_label";
    static final String EVENT_DIRECT = "direct";
    static final String EVENT_PRIORITY = "priority";
    static final String EVENT_CRITICAL = "critical";
    static final String EVENT_PRIMARY = "primary";
    static final String EVENT_SECONDARY = "secondary";
}
