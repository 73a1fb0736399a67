package com.quararex.login;

/**
 * A server's answer: the HTTP status or the SDK's error code, and the body.
 */
final class ServerResponse {
    private final int code;
    private final String resp;

    ServerResponse(int code) {
        this(code, null);
    }

    ServerResponse(int code, String resp) {
        this.code = code;
        this.resp = resp;
    }

    String getResp() {
        return resp;
    }

    @Override
    public String toString() {
        return "code=" + code + " resp=" + resp;
    }
}
