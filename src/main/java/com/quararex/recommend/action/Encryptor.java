/*
 * Encrypts bytes with AES, and renders bytes as lower-case hex or as unwrapped Base64 text.
 */
package com.quararex.recommend.action;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request values (AES with the first 16 bytes of the key) and writes them as text.
 */
public final class Encryptor {
    public static byte[] encrypt(byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Arrays.copyOf cuts a longer key to 16 bytes and pads a shorter one with zero bytes,
            // so every key length becomes a 128-bit key.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Any failure yields an empty array instead of an exception, so callers receive empty
            // output.
            return new byte[0];
        }
    }

    /** Lower-case hex. */
    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        // Masking with 0xff stops negative bytes from sign-extending; for example, byte -1 gives
        // "ff", not a longer string.
        for (byte b : data)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
