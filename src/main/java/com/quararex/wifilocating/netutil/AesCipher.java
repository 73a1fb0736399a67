/*
 * Encrypts strings with AES in CBC mode and hex-encodes the ciphertext, and turns such hex text
 * back into a string. One instance is built eagerly and shared. It holds a single key, a single IV
 * and one Cipher object, and each encrypt or decrypt call re-initializes that cipher in its own
 * mode before using it. The cipher applies no padding, so encrypt first extends the UTF-8 bytes
 * with spaces to a multiple of 16. Decrypt hands back the plaintext with those trailing spaces
 * still attached.
 */
package com.quararex.wifilocating.netutil;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 *实现AES以及解密
 */
public final class AesCipher {
	/**
	 * Created once in the static initializer and handed to every caller through getInstance.
	 */
	private static final AesCipher instance;
	private Cipher cipher;
	private IvParameterSpec iv;
	private SecretKeySpec key;
	private String ivSource;

	static {
		instance = new AesCipher();
	}

	private AesCipher() {
		this.ivSource = "j#bd0@vp0sj!3jnv";
		this.iv = new IvParameterSpec(this.ivSource.getBytes());
		byte[] keyBytes = "REPLACE_KEY_16CH".getBytes();
		this.key = new SecretKeySpec(keyBytes, "AES");
		try {
			// With NoPadding, doFinal accepts only whole 16-byte blocks. That is why encrypt pads
			// its input and why hex passed to decrypt must decode to a multiple of 16 bytes.
			this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	public static final AesCipher getInstance() {
		return instance;
	}

	/**
	 * Writes each byte as two lowercase hex digits, adding a leading zero below 16, so byte 0x0A
	 * becomes 0a and the output is twice the input length. A null array yields null.
	 */
	private static String toHex(byte[] buf) {
		if (buf == null)
			return null;
		String result = "";
		for (int i = 0; i < buf.length; i++) {
			if (((buf[i] & 0xff) < 16)) {
				result = String.valueOf(result) + "0"
						+ Integer.toHexString((0xFF & buf[i]));
			} else {
				result = String.valueOf(result)
						+ Integer.toHexString((0xFF & buf[i]));
			}
		}

		return result;
	}

	// Pads the UTF-8 bytes with spaces because the cipher runs without padding
	private static byte[] padToBlockSize(String message) throws Exception {
		byte[] bytes = message.getBytes("UTF-8");
		// Always adds between 1 and 16 bytes: a 5-byte message gets 11 spaces for 16 in total, and
		// a 16-byte message gets a whole extra block for 32.
		int paddings = 16 - bytes.length % 16;
		byte[] padded = new byte[bytes.length + paddings];
		System.arraycopy(bytes, 0, padded, 0, bytes.length);
		for (int i = bytes.length; i < padded.length; ++i) {
			padded[i] = ' ';
		}
		return padded;
	}

	/**
	 * Rejects null or empty input outright. Any failure from init or doFinal is rethrown with an
	 * [encrypt] prefix on its message.
	 */
	public final String encrypt(String plainText) throws Exception {
		if (plainText == null || plainText.length() == 0) {
			throw new Exception("Empty string");
		}
		try {
			this.cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
			byte[] encrypted = this.cipher.doFinal(padToBlockSize(plainText));
			return toHex(encrypted);
		} catch (Exception e) {
			throw new Exception("[encrypt] " + e.getMessage());
		}
	}

	/**
	 * Returns null when StringUtils.isEmpty reports the input empty. Otherwise it hex-decodes,
	 * decrypts and reads the bytes as UTF-8, rethrowing failures with a [decrypt] prefix.
	 */
	public final String decrypt(String encrypted) throws Exception {

		if (StringUtils.isEmpty(encrypted)) {
			return null;
		} 
		String result=null;
		byte[] decryptedByte;
		try {
			this.cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
			decryptedByte = this.cipher.doFinal(toByte(encrypted));
			result = new String(decryptedByte, "UTF-8");
		} catch (Exception e) {
			throw new Exception("[decrypt] " + e.getMessage());
		}

		return result;
	}

	/**
	 * Parses each pair of hex digits into one byte, so 0aff gives {0x0A, (byte) 0xFF}. An odd
	 * trailing digit is dropped, input shorter than two characters yields null, and a non-hex pair
	 * makes Integer.parseInt throw.
	 */
	private byte[] toByte(String hexString) {
		if (hexString == null)
			return null;
		if (hexString.length() < 2)
			return null;
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = ((byte) Integer.parseInt(
					hexString.substring(i * 2, i * 2 + 2), 16));
		}

		return result;
	}
}
