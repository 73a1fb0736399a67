/*
 * Stand-in for the sign-in SDK's token header (not in this project): holds the mobile, token,
 * timestamp and type, written out as "type|mobile|token|timestamp".
 */
package com.quararex.login;

final class HeaderBuilder {
    private final String mobile;
    private final String token;
    private final long timestamp;
    private final int type;

    HeaderBuilder(String mobile, String token, long timestamp, int type) {
        this.mobile = mobile;
        this.token = token;
        this.timestamp = timestamp;
        this.type = type;
    }

    static HeaderBuilder create(String mobile, String token, long timestamp) {
        return new HeaderBuilder(mobile, token, timestamp, 1);
    }

    @Override
    public String toString() {
        return type + "|" + mobile + "|" + token + "|" + timestamp;
    }
}
