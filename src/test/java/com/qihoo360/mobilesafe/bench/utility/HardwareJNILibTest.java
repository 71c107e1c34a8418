/*
 * Runs HardwareJNILib's hardware queries under Robolectric against the host machine, after loading
 * the native score library before each test. Each check compares one query with another source:
 * the JVM's processor count, a shadowed TelephonyManager, shadowed StatFs figures for the data
 * folder, /proc/meminfo and shadowed Build fields.
 */
package com.qihoo360.mobilesafe.bench.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.talrobex.benchmarkhd.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

/** The Java hardware calls of HardwareJNILib against the machine they run on. */
@RunWith(RobolectricTestRunner.class)
public class HardwareJNILibTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void loadEngine() {
		assertTrue(MainActivity.loadLibScore_v6());
	}

	@Test
	public void cpuInfoCountsTheCores() {
		String info = HardwareJNILib.getCPUInfo();
		// Expects "(count)rest", so "(8)xyz" yields 8 as group 1 and "xyz" as group 2; any text
		// before the bracket makes matches fail.
		Matcher m = Pattern.compile("\\((\\d+)\\)(.*)").matcher(info);
		assertTrue(info, m.matches());
		int cores = Integer.parseInt(m.group(1));
		assertTrue(info, cores >= Runtime.getRuntime().availableProcessors());
		assertTrue(info, cores >= HardwareJNILib.getHardInfoI(HardwareJNILib.DB_CORE, app));
		// The text after the count must not carry an unset value printed as null.
		assertFalse(info, m.group(2).contains("null"));
	}

	@Test
	public void phoneIdFallsBackWithoutADeviceId() {
		assertFalse(HardwareJNILib.getPhoneID(app).isEmpty());
		// Before this the query still gives some non-empty ID; once the shadow has a device ID,
		// that ID comes back unchanged.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		assertEquals("860000000000001", HardwareJNILib.getPhoneID(app));
	}

	@Test
	public void romInfoOfTheDataVolume() {
		// 4 KB blocks: 4 G in all, 1.5 G available; then 512 M and 100 M
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024 * 1024, 0, 384 * 1024);
		assertEquals("容量4.00G（可用1.50G）", HardwareJNILib.getRomInfo(app, null));
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 128 * 1024, 0, 25 * 1024);
		assertEquals("容量512M（可用100M）", HardwareJNILib.getRomInfo(app, null));
	}

	@Test
	public void frequencyAndMemoryAgreeWithTheMachine() throws Exception {
		long mhz = HardwareJNILib.getMaxCpuFreqAsM();
		assertEquals(mhz, HardwareJNILib.getHardInfoI(HardwareJNILib.DB_FREQ, app));
		String text = HardwareJNILib.getMaxCpuFreq();
		if (mhz == 0)
			assertEquals("", text);
		else
			assertEquals(mhz > 1000 ? String.format("%.1fGHz", mhz / 1000.0f) : mhz + "MHz", text);
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo")))
			if (line.startsWith("MemTotal:"))
				assertEquals(Long.parseLong(line.replaceAll("\\D", "")) / 1024,
						HardwareJNILib.getHardInfoI(HardwareJNILib.DB_RAM_SIZE, app));
	}

	@Test
	public void modelNames() {
		ShadowBuild.setModel("U8836D");
		// A model code the lookup knows gives its mapped display name; an unknown one gives
		// Build.DEVICE, a colon and the model.
		assertEquals("华为 闪耀", HardwareJNILib.getHardInfoS(HardwareJNILib.DB_MODEL, app));
		ShadowBuild.setModel("Click 2");
		ShadowBuild.setDevice("tank");
		assertEquals("tank:Click 2", HardwareJNILib.getHardInfoS(HardwareJNILib.DB_MODEL, app));
	}
}
