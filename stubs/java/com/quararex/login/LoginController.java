/*
 * Stand-in for the sign-in SDK's login controller (the SDK's core is not in this project): a plain
 * holder of the callback that the result dispatchers (CodeOnlyDispatcher, DataDispatcher,
 * LookupMessageDispatcher, LookupMessageRelay) deliver to. No login flow.
 */
package com.quararex.login;

import com.quararex.util.openapi.callback.ResultCallback;

final class LoginController {
    ResultCallback callback;

    LoginController(ResultCallback callback) {
        this.callback = callback;
    }
}
