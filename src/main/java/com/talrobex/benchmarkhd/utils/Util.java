/*
 * Small device and resource helpers that swallow failures and return a fallback instead: false for
 * no network, 0 or "0" for unreadable files, an empty string for an unreadable resource, and 1 for
 * an unlistable CPU folder. getTemperatureSensor builds on ReadCPUFrequency, reading the first
 * line of each thermal path in turn.
 */
package com.talrobex.benchmarkhd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrobex.benchmarkhd.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.regex.Pattern;

public class Util {
	/**
	 * The paths are tried in order, and the first that gives a positive reading wins.
	 */
	private static final String[] THERMAL_FILES = {
			"/sys/class/thermal/thermal_zone0/temp",
			"/sys/devices/virtual/thermal/thermal_zone0/temp" };

	/** True when there is an active, connected network. */
	public static boolean isNetworkReady(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The model alone when it already starts with the manufacturer, else both. */
	public static String getDeviceName(String manufacturer, String model) {
		// This is a case-insensitive prefix test: ("Maker", "MAKER 1") gives "MAKER 1", and
		// ("Maker", "Z1") gives "Maker Z1".
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
			return model;
		return manufacturer + " " + model;
	}

	/** Degrees C from the system's thermal sensor; 0 when none can be read. */
	public static int getTemperatureSensor() {
		for (String path : THERMAL_FILES) {
			try {
				// ReadCPUFrequency gives "0" for a missing file, so that path falls through to the
				// next one.
				int value = Integer.parseInt(ReadCPUFrequency(path).trim());
				// Sensors report millidegrees or degrees
				while (value > 100)
					value /= 10;
				if (value > 0)
					return value;
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}

	/** The text of res/raw/hotrank. */
	public static String readLocalHotRank(Context context) {
		try {
			InputStream in = context.getResources().openRawResource(R.raw.hotrank);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** The first line of the file, "0" when it can't be read. */
	public static String ReadCPUFrequency(String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			reader.close();
			if (line != null && line.trim().length() > 0)
				return line.trim();
		} catch (Exception e) {
		}
		return "0";
	}

	/** The CPUs listed under /sys/devices/system/cpu, at least 1. */
	public static int getNumCores() {
		// Matches "cpu0", "cpu12" and so on, but not sibling entries such as "cpufreq" or
		// "cpuidle", since matches needs the whole name.
		final Pattern cpu = Pattern.compile("cpu[0-9]+");
		// list returns null when the folder is missing or unreadable, which leaves count at 0 and
		// the result at 1.
		String[] names = new File("/sys/devices/system/cpu").list();
		int count = 0;
		if (names != null) {
			for (String name : names) {
				if (cpu.matcher(name).matches())
					count++;
			}
		}
		return Math.max(count, 1);
	}
}
