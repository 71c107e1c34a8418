/*
 * Builds the request token as the lowercase hex MD5 of the body bytes followed by the secret's
 * bytes, so the body must be sent exactly as it was signed.
 */
package com.qihoo360.mobilesafe.bench.utility;

/**
 * Signs the rank server requests.
 */
public class HttpHelper {
	/** The secret the rank server shares with the app. */
	private static final String SECRET = "talrobex-benchmarkhd";

	/** The token the rank server checks against the body it gets. */
	public static String getToken(byte[] body) {
		byte[] secret = SECRET.getBytes();
		byte[] all = new byte[body.length + secret.length];
		System.arraycopy(body, 0, all, 0, body.length);
		System.arraycopy(secret, 0, all, body.length, secret.length);
		return Base64.MD5(all);
	}
}
