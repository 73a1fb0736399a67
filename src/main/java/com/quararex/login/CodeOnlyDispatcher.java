/*
 * Runnable that reports a stored code and message to the owner's callback, passing null as the
 * third result argument.
 */
package com.quararex.login;

final class CodeOnlyDispatcher implements Runnable {

    final LoginController owner;
    final int code;
    final String message;

    CodeOnlyDispatcher(LoginController owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        this.owner.callback.onResult(this.code, this.message, null);
    }
}
