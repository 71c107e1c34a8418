/*
 * Feeds PhoneHWInfoParser a JSON object with a model and a data array of name and value pairs, and
 * checks what each getter returns, including a label present with an empty value and labels absent
 * altogether.
 */
package com.talrobex.benchmarkhd;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device parameters whose first labels are missing fall back to the other labels, or are left out. */
@RunWith(RobolectricTestRunner.class)
public class PhoneHWInfoParserTest {
	@Test
	public void missingLabelsFallBackOrGiveNothing() throws Exception {
		PhoneHWInfoParser parser = new PhoneHWInfoParser(RuntimeEnvironment.getApplication(), new JSONObject(
				"{\"model\":\"X\",\"data\":[{\"name\":\"处理器\",\"value\":\" A7 \"},{\"name\":\"CPU核数\",\"value\":\"4核\"},"
						+ "{\"name\":\"系统内存\",\"value\":\"1GB\"},{\"name\":\"主屏参数\",\"value\":\"5英寸\"},"
						+ "{\"name\":\"摄像头\",\"value\":\"500万像素\"},{\"name\":\"2G网络\",\"value\":\"GSM\"},"
						+ "{\"name\":\"3G网络\",\"value\":\"WCDMA\"},{\"name\":\"电池容量\",\"value\":\"\"}]}"));
		// The processor value is trimmed and joined by a space to the core-count value: " A7 " and
		// "4核" give "A7 4核".
		assertEquals("A7 4核", parser.getCPUInfo());
		assertEquals("1GB", parser.getMemorySize());
		assertEquals("5英寸", parser.getScreenSize());
		assertEquals("500万像素", parser.getCameraInfo());
		// The two network values are joined with a space.
		assertEquals("GSM WCDMA", parser.getPhoneSupportNetworkType());
		// The battery label is present with an empty value and gives ""; no weight label exists at
		// all, and that gives "" as well.
		assertEquals("", parser.getBatteryInfo());
		assertEquals("", parser.getPhoneWeight());
	}
}
