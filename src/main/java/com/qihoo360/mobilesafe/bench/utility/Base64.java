/*
 * Helpers for the rank-server traffic: hex MD5 digests, one-line Base64, lenient Base64-to-UTF-8
 * decoding, and DES encryption whose ciphertext is returned as Base64 text in ASCII bytes.
 * encodeByDES builds on encode, and HttpHelper computes its token with MD5. No method throws. Each
 * failure gives an empty string or an empty array instead.
 */
package com.qihoo360.mobilesafe.bench.utility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Base64, MD5 and the DES body of the rank server requests.
 */
public class Base64 {
	/** The DES key the rank server shares with the app. */
	private static final byte[] DES_KEY = { 'T', 'b', '#', 'R', 'k', '8', 'x', '2' };

	/** Lowercase hex MD5 of the data. */
	public static String MD5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The byte becomes an int from 0 to 255, so each byte gives exactly two lowercase
				// hex digits and a 16-byte digest gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String encode(byte[] data) {
		// NO_WRAP keeps the output free of newline characters, so it can go into a JSON field or a
		// request body unchanged.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/** The UTF-8 text of Base64 input; "" for empty or bad input. */
	public static String decode(String text) {
		if (text == null || text.length() == 0)
			return "";
		try {
			return new String(android.util.Base64.decode(text, android.util.Base64.DEFAULT), "UTF-8");
		} catch (IllegalArgumentException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** DES (ECB, PKCS5) with the shared key, as Base64 text: the body of the rank requests. */
	public static byte[] encodeByDES(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY)));
			// The Base64 text is pure ASCII, so these bytes match it one for one; the rank request
			// posts and signs these same bytes.
			return encode(cipher.doFinal(data)).getBytes("US-ASCII");
		} catch (Exception e) {
			// Any failure, such as a missing cipher, gives an empty body rather than an exception.
			return new byte[0];
		}
	}
}
