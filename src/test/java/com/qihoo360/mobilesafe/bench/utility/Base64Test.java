/*
 * Checks that decode(encode(bytes)) gives back non-ASCII text in the default charset, and that
 * decode gives an empty string for malformed or empty input.
 */
package com.qihoo360.mobilesafe.bench.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64Test {
	@Test
	public void decodeGivesTheTextOrEmptyForBadInput() {
		assertEquals("北京市", Base64.decode(Base64.encode("北京市".getBytes())));
		assertEquals("", Base64.decode("not*base64!"));
		assertEquals("", Base64.decode(""));
	}
}
