/*
 * Runnable that hands a stored code, message and detail string to the owner's callback, in that
 * order, when it runs.
 */
package com.quararex.login;

final class DataDispatcher implements Runnable {

    final LoginController owner;
    final int code;
    final String message;
    final String detail;

    DataDispatcher(LoginController owner, int code, String message, String detail) {
        this.owner = owner;
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    @Override
    public final void run() {
        this.owner.callback.onResult(this.code, this.message, this.detail);
    }
}
