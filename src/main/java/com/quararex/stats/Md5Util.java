/*
 * Logs the input, then hashes its bytes in the platform default charset with MD5 and returns 32
 * lowercase hex characters, or null if MD5 is unavailable.
 */
package com.quararex.stats;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5生成算法
 */

public final class Md5Util {
	public static String md5(String input) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
				'e', 'f' };

		Log.i("GenerateMD5String", input);
		try {
			MessageDigest mdInst = java.security.MessageDigest.getInstance("MD5");

			mdInst.update(input.getBytes());
			byte[] bt = mdInst.digest();

			int nJ = bt.length;
			char[] str = new char[2 * nJ];
			int k = 0;
			for (int i = 0; i < nJ; i++) {
				byte byte0 = bt[i];
				// Each byte gives two digits, high nibble first; masking with 0xf drops the sign,
				// so byte -1 gives ff.
				str[k++] = hexDigits[byte0 >> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return null;
	}
}
