/*
 * Passes the bytes to Base64.encode and returns its text unchanged.
 */
package com.talrobex.benchmarkhd.utils;

import com.qihoo360.mobilesafe.bench.utility.Base64;

public class Base64Util {
	public static String encode(byte[] data) {
		return Base64.encode(data);
	}
}
