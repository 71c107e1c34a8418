package com.talrobex.benchmarkhd.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UtilTest {
	@Test
	public void deviceNameKeepsAModelThatStartsWithItsMaker() {
		assertEquals("SAMSUNG GT-P7510", Util.getDeviceName("samsung", "SAMSUNG GT-P7510"));
		assertEquals("asus Nexus 7", Util.getDeviceName("asus", "Nexus 7"));
	}

	@Test
	public void cpuFrequencyIsTheFirstLineOrZero() throws Exception {
		File file = File.createTempFile("freq", null);
		file.deleteOnExit();
		Files.write(file.toPath(), "1512000\n384000\n".getBytes());
		assertEquals("1512000", Util.ReadCPUFrequency(file.getPath()));
		assertEquals("0", Util.ReadCPUFrequency(file.getPath() + ".missing"));
	}
}
