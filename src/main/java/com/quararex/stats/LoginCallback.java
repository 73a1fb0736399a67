package com.quararex.stats;

/**
 * The helper that HttpSender keeps in its field "helper"; nothing reads it.
 */
final class LoginCallback {
}
