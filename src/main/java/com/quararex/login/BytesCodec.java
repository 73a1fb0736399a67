package com.quararex.login;

import android.util.Base64;

/**
 * Base64 text of bytes, on one line.
 */
final class BytesCodec {
    static String encode(byte[] data, int length) {
        return Base64.encodeToString(data, 0, length, Base64.NO_WRAP);
    }
}
