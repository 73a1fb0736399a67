/*
 * Runnable that reports a code to the owner's callback with the message OpenApiFeedback looks up
 * for that code, passing the stored message as the third argument.
 */
package com.quararex.login;

import com.quararex.util.openapi.OpenApiFeedback;

final class LookupMessageDispatcher implements Runnable {

    final LoginController owner;
    final int code;
    final String message;

    LookupMessageDispatcher(LoginController owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        this.owner.callback.onResult(code, OpenApiFeedback.getErrorMessage(code), message);
    }
}
