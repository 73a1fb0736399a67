/*
 * Stand-in for the sign-in SDK's token fetch (not in this project; its service and URL are not
 * known here): it fetches nothing and answers null, so no token is stored.
 */
package com.quararex.login;

import android.content.Context;

final class TokenFetcher {
    static String fetchToken(String token, Account account, Context context) {
        return null;
    }
}
