/*
 * Runnable that gives the owner's callback the code, the OpenApiFeedback message for that code,
 * and the stored message in the third slot.
 */
package com.quararex.login;

import com.quararex.util.openapi.OpenApiFeedback;

final class LookupMessageRelay implements Runnable {

    final LoginController owner;

    final int code;

    final String message;

    LookupMessageRelay(LoginController owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        this.owner.callback.onResult(code, OpenApiFeedback.getErrorMessage(code), message);
    }
}
