/*
 * Checks that a location given through system properties reaches Global and then the app's own
 * record in the phone rank list. Each test starts the rank server and sets the three properties,
 * and tearDown stops the server and clears them so they do not leak into other test classes.
 */
package com.talrobex.benchmarkhd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.qihoo360.mobilesafe.bench.utility.Base64;
import com.talrobex.benchmarkhd.utils.Global;
import com.talrobex.rankserver.RankServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationExTest {
	@Before
	public void setUp() {
		RankServer.start();
		System.setProperty("location.latitude", "31.2");
		System.setProperty("location.longitude", "121.5");
		System.setProperty("location.address", "上海市浦东新区");
	}

	@After
	public void tearDown() {
		RankServer.stop();
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
		System.clearProperty("location.address");
	}

	@Test
	public void locationReachesGlobalAndThePhoneListRecord() throws Exception {
		// commit writes synchronously, so the saved score is in place before the app starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("lastscore", 0).edit()
				.putInt("cpuInt", 3000).putLong("time", System.currentTimeMillis()).commit();
		MainActivity main = Host.start();
		assertEquals(31.2, Global.latitude, 1e-9);
		assertEquals(121.5, Global.longitude, 1e-9);
		assertEquals("上海市浦东新区", Global.address);

		// Clicks item 1 of the list, then waits 300 ms for the click to take effect before the
		// button is looked up.
		shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(1);
		Host.run(300);
		main.findViewById(R.id.btnPhoneList).performClick();
		Host.runUntil(() -> !Global.phoneListJSONStr.equals(""), 10000);
		JSONArray around = new JSONObject(Global.phoneListJSONStr).getJSONObject("data").getJSONArray("mytop");
		String addr = null;
		// The entry whose my is 1 is the app's own; if no entry has it, addr stays null and the
		// assert fails.
		for (int i = 0; i < around.length(); i++) {
			if (around.getJSONObject(i).optInt("my") == 1)
				addr = Base64.decode(around.getJSONObject(i).getString("addr"));
		}
		assertEquals("上海市浦东新区", addr);
	}
}
