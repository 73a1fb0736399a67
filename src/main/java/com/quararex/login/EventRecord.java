package com.quararex.login;

/**
 * One stored data-collection record and how often sending it has failed.
 */
final class EventRecord {
    /** Sends tried before a record is dropped. */
    static final int MAX_TRY_SEND_TIMES = 3;

    private int id;
    private String bodyContent;
    private int trySendTimes;

    void setId(int id) {
        this.id = id;
    }

    int getId() {
        return id;
    }

    void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    String getBody() {
        return bodyContent;
    }

    void setTrySendTimes(int trySendTimes) {
        this.trySendTimes = trySendTimes;
    }

    boolean isRetryable() {
        return trySendTimes < MAX_TRY_SEND_TIMES;
    }

    @Override
    public String toString() {
        return id + ":" + trySendTimes + ":" + bodyContent;
    }
}
