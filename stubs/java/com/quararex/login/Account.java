/*
 * Stand-in for the sign-in SDK's account record (not in this project): just its guid.
 */
package com.quararex.login;

final class Account {
    private final String guid;

    Account(String guid) {
        this.guid = guid;
    }

    String getGuid() {
        return guid;
    }
}
