/*
 * Gathers device hardware facts and runs benchmark scores for the app's test screens. Static facts
 * come from /proc and /sys text files, android.os.Build fields, StatFs on the data directory and
 * telephony or Wi-Fi services. Benchmark work is done by native routines whose raw double scores
 * the public wrappers combine and round to long. getHardInfoI and getHardInfoS answer by DB_*
 * index, first from gdHardInfo when it is set and otherwise by live lookup. The static screen size
 * fields are shared state that start at zero and are reported as they stand.
 */
package com.qihoo360.mobilesafe.bench.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.utils.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Scanner;
import java.util.regex.MatchResult;

public class HardwareJNILib {
	/**
	 * gModel and gPhoneName are parallel arrays: a Build.MODEL equal to gModel[i] is reported as
	 * gPhoneName[i], so both must keep the same length and order.
	 */
	private static String[] gModel = { "Haier HW-W910", "ALCATEL one touch 986", "AMOI N820", "U8836D" };
	private static String[] gPhoneName = { "海尔 超级战舰", "阿尔卡特 AK47", "夏新 N820 大V", "华为 闪耀" };
	/**
	 * When non-null, this array is indexed by the DB_* constants and takes precedence over every
	 * live lookup in getHardInfoI and getHardInfoS.
	 */
	private static String[] gdHardInfo;
	
	/**
	 * The DB_* indices run consecutively from 0 to 11; inserting one shifts every later index and
	 * the gdHardInfo layout with it.
	 */
	public static final int DB_BRAND = 0;
	public static final int DB_MODEL = DB_BRAND + 1;
	public static final int DB_CPU_MODEL = DB_MODEL + 1;
	public static final int DB_FREQ = DB_CPU_MODEL + 1;
	public static final int DB_CORE = DB_FREQ + 1;
	public static final int DB_RAM_SIZE = DB_CORE + 1;
	public static final int DB_ROM_SIZE = DB_RAM_SIZE + 1;
	public static final int DB_SCREEN_H = DB_ROM_SIZE + 1;
	public static final int DB_SCREEN_W = DB_SCREEN_H + 1;
	public static final int DB_IMEI = DB_SCREEN_W + 1;
	public static final int DB_SYS_VERSION = DB_IMEI + 1;
	public static final int DB_MANUFACTURER = DB_SYS_VERSION + 1;
	

	public static int gScreenWidth = 0;
	public static int gScreenHeight = 0;

	public static void Log(String fmt, Object... args){
	}

	public static void writeLogToSD() {
	}

	/**
	 * Width is passed before height to the screen_v1 format resource.
	 */
	public static String getScreenInfo(Activity activity) {
		return String.format(activity.getResources().getString(R.string.screen_v1),
				gScreenWidth, gScreenHeight);
	}
	
	/**
	 * A stored entry that fails to parse, or an index past the array's end, is caught and falls
	 * through to the live switch; ids with no case, such as DB_BRAND, return 0.
	 */
	public static long getHardInfoI(int infoId, Context activity){
		long value = 0;
		try {
			if(gdHardInfo != null){
				// For example, a stored "1024" returns 1024, while a non-numeric entry throws
				// NumberFormatException and the live value is used instead.
				value = Long.parseLong(gdHardInfo[infoId]);
				return value;
			}
		} catch (Exception e) {
		}

		switch (infoId) {
		case HardwareJNILib.DB_FREQ:
			value = getCPUFrequencyCurM();
			break;
		case HardwareJNILib.DB_CORE:
			value = getCpuCoreCount();
			break;
		case HardwareJNILib.DB_RAM_SIZE:
			value = getTotalMemoryM();
			break;
		case HardwareJNILib.DB_SCREEN_H:
			value = gScreenHeight;
			break;
		case HardwareJNILib.DB_SCREEN_W:
			value = gScreenWidth;
			break;
		default:
			break;
		}
		return value;
	}
	
	// 检验SD卡
	public static long get_sd(Context ct) {
		// Storage types 1 to 3 get a 10240 test size; any other type gets 51200.
		int type = SysOptUtils.getCurrentStorageType(ct);
		
		int bytes_k;

		switch (type) {
		case 1:
		case 2:
		case 3:
			bytes_k = 10* 1024;
			break;
		default:
			bytes_k = 50 * 1024;
			break;
		}

		// The second native pass with index 1 runs only when the first pass scores at least 1.
		float score2 = (float) get_file(bytes_k, 1, 0);

		if (score2 < 1) {
			return 0;
		} else {
			float score1 = (float) get_file(bytes_k, 1, 1);
			// A second score over three times the first is discarded in favour of 1.2 times the
			// first, e.g. 10 and 40 give 12.5, truncated to 12; otherwise 10 and 20 average to
			// 15.5, giving 15.
			if (score1 > 3f * score2) {
				return (long) (score2 * 1.2 + 0.5);
			} else if (score1 < 1) {
				return 0;
			} else {
				return (long) ((score1 + score2) / 2 + 0.5);
			}
		}
	}

	private static float MIN(float x, float y) {
		if (x < y) {
			return x;
		} else {
			return y;
		}
	}

	// 检验内存
	public static long get_rom() {
		int byte_k;
		long size = getFreeInternalMemorySize();
		// The threshold is 45 MiB (47185920 bytes) of free space on the data partition; at least
		// that uses a 30720 test size, otherwise 15360.
		if (size >= 1024 * 1024 * 45) {
			byte_k = 30 * 1024;
		} else {
			byte_k = 15 * 1024;
		}
		float score2 = (float) get_file(byte_k, 0, 0);
		// A first score below -0.8 returns -1, keeping it apart from a low score, which returns 0.
		if (score2 < -0.8f) {
			return -1;
		}
		if (score2 < 1) {
			return 0;
		} else {
			float score1 = (float) get_file(byte_k, 0, 1);
			if (score1 < 1) {
				return 0;
			} else {
				// Equal weighting: 8 and 12 give 10.5, truncated to 10.
				return (long) (score2 * 0.5 + score1 * 0.5 + 0.5);
			}
		}
	}

	// 检验内存
	public static long getMem(int repeat) {
		// Adding 0.5 before the cast rounds non-negative scores to nearest, e.g. 3.6 becomes 4.
		return (long) (0.5 + get_mem(repeat));
	}

	public static long getCPU(int useINT, int repeat,int track) {
		return (long) (0.5 + get_cpu(useINT, repeat,track));
	}

	public static long getCpuCoreCount() {
		return getCpuCount();
	}

	/**
	 * Only the first line starting with capital "Processor" is used; the readers are closed only
	 * when reading succeeds, and any IOException yields 0.
	 */
	public static int getCPUVersion() {
		String path = "/proc/cpuinfo";
		String cpu = null;
		StringBuffer buf = new StringBuffer();
		try {
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 8192);

			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				} else if (line.startsWith("Processor")) {
					cpu = line.substring(line.indexOf(':') + 1);
					break;
				}
			}
			fr.close();
			reader.close();

			int pos = -1;
			if (cpu != null) {
				pos = cpu.indexOf("ARM");
			}

			if (pos >= 0) {
				// This skips "ARM" and one more character and collects only the digits after it,
				// e.g. "ARMv7" yields 7; no digits there yields 0.
				int end = pos + 4;
				while (end < cpu.length() && cpu.charAt(end) >= '0'
						&& cpu.charAt(end) <= '9') {
					buf.append(cpu.charAt(end));
					end++;
				}
				if (buf.length() > 0)
					return Integer.parseInt(buf.toString());
			}
		} catch (IOException ex) {
		}
		return 0;
	}

	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static String getMyVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		String s = "";
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			s = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;
	}

	/**
	 * Tries the device id, then the Wi-Fi MAC address, then the SIM serial, then the line number,
	 * and finally "Unknown"; a null connection info sets "Empty", which is not empty and so ends
	 * the chain.
	 */
	public static String getPhoneID(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getDeviceId();

		if (TextUtils.isEmpty(id)) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo == null) {
					id = "Empty";
				} else {
					id = wifiInfo.getMacAddress();
				}
			}
		}
		
		if (TextUtils.isEmpty(id)) {
			id = tm.getSimSerialNumber();
		}

		if (TextUtils.isEmpty(id)) {
			id = tm.getLine1Number();
		}
		
		if (TextUtils.isEmpty(id)) {
			id = "Unknown";
		}
		
		return id;
	}

	/**
	 * With gdHardInfo set, infoID must lie within its length, since this path has no catch; ids
	 * with no case here, such as DB_FREQ, return null.
	 */
	public static String getHardInfoS(int infoID, Context activity) {
		String value = null;
		if(gdHardInfo != null){
			value = gdHardInfo[infoID];
			return value;
		}
		
		switch (infoID) {
		case HardwareJNILib.DB_BRAND:
			value = Build.BRAND;
			break;
		case HardwareJNILib.DB_MODEL:
			int size = gModel.length;
			value = Build.MODEL;
			for (int i = 0; i < size; ++i) {
				if (gModel[i].equals(Build.MODEL)) {
					value = gPhoneName[i];
					break;
				}
			}
			
			// Model names starting with "Click" are prefixed with Build.DEVICE and a colon.
			if(!TextUtils.isEmpty(value) && value.startsWith("Click")){
				value = String.format("%s:%s", Build.DEVICE, value);
			}
			
			break;
		case HardwareJNILib.DB_CPU_MODEL:
			value = getCPUInfo();
			break;
		case HardwareJNILib.DB_ROM_SIZE:
			value = getRomInfo(activity, null);
			break;
		case HardwareJNILib.DB_IMEI:
			value = getPhoneID(activity);
			break;
		case HardwareJNILib.DB_SYS_VERSION:
			value = Build.VERSION.RELEASE;
			break;
		case HardwareJNILib.DB_MANUFACTURER:
			value = Build.MANUFACTURER;
			break;
		default:
			break;
		}
		return value;
	}

	public static native void set_path(String path);

	/**
	 * These three native routines return raw double scores that get_sd, get_rom, getMem and getCPU
	 * combine and round.
	 */
	private static native double get_file(int bytes_k, int type, int index);

	public static native void stop();

	private static native double get_mem(int repeat);

	public static native long getCpuIP();
	
	public static native int getCpuCount();
	
	private static native double get_cpu(int useINT, int repeat, int core);
	
	/**
	 * Builds "(N)" followed by the CPU name. Each line starting with lowercase "processor" adds
	 * its parsed number when above 1, and 1 otherwise, including when parsing fails.
	 */
	public static String getCPUInfo() {
		String path = "/proc/cpuinfo";
		String cpu = null;
		String line;
		long core = 0;
		long k;
		FileReader fr = null;
		BufferedReader reader = null;
		StringBuffer buf = new StringBuffer();
		try {
			fr = new FileReader(path);
			reader = new BufferedReader(fr, 8192);
			String sub;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("processor")) {
					sub = line.substring("processor".length() + 1);
					long num = 0;
					try {
						num = Long.parseLong(sub);
					} catch (NumberFormatException e) {
						
					}
					if(num <= 1){
						core += 1;
					}else{
						core += num;
					}
				} else if (cpu == null &&  line.startsWith("Processor")) {
					cpu = line.substring(line.indexOf(':') + 1);
				}
			}

			fr.close();
			reader.close();

			// The native core count wins when it is larger, and a total of zero is shown as 1.
			k = getCpuCoreCount();
			if (k > core) {
				core = k;
			}
			buf.append(String.format("(%d)", (core == 0 ? 1 : core)));
			int pos = -1;
			if (cpu != null) {
				pos = cpu.indexOf("ARM");
			}

			if (pos >= 0) {
				// Keeps "ARM", one more character and the digits after it, so "ARMv7 Processor rev
				// 2" with four cores gives "(4)ARMv7"; without "ARM" the whole Processor text is
				// appended.
				int end = pos + 4;
				while (end < cpu.length() && cpu.charAt(end) >= '0'
						&& cpu.charAt(end) <= '9') {
					end++;
				}
				buf.append(cpu.substring(pos, end));
			} else if (cpu != null) {
				buf.append(cpu);
			}
		} catch (IOException ex) {
		}
		return buf.toString();
	}

	private static final int DB_MM = 1024 * 1024;

	public static String getRomInfo(Context activity, Integer level) {
		long[] rom = new long[2];

		// rom[0] holds total bytes and rom[1] available bytes of the data partition; only the
		// total is converted to MB before formatting.
		rom[0] = getTotalInternalMemorySize();

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        rom[1] = availableBlocks * blockSize;

		level = (int) (rom[0] / (400 * DB_MM));
        return formatMem(activity, rom[0] / 1024 / 1024, rom[1]);
	}

	/**
	 * Block size and count are held as long before multiplying, so the byte product does not
	 * overflow int.
	 */
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	public static long getFreeInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	// total_m is in megabytes, avail in bytes
	private static String formatMem(Context context, long total_m, long avail) {
		StringBuffer buf = new StringBuffer();
		buf.append(context.getString(R.string.volume));
		if (total_m < 1024) {
			buf.append(String.format("%dM", total_m));
		} else {
			buf.append(String.format("%.2fG", total_m / 1024.0f));
		}
		buf.append(context.getString(R.string.available));
		if (avail < 1024L * 1024 * 1024) {
			buf.append(String.format("%dM", avail / 1024 / 1024));
		} else {
			buf.append(String.format("%.2fG", avail / 1024 / 1024 / 1024.0f));
		}
		buf.append("\uff09");
		return buf.toString();
	}

	/**
	 * Reports the maximum CPU frequency in MHz through getMaxCpuFreqAsM.
	 */
	public static long getCPUFrequencyCurM() {
		return getMaxCpuFreqAsM();
	}

	/**
	 * Runs cat on the cpu0 time_in_state file, joins its lines without separators and parses the
	 * result as one long; any failure yields 0.
	 */
	private static long getCPUFrequencyCurMv() {
		long cpuFreq = 0;
		String pSystemFile = "/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state";
		try {
			ProcessBuilder cmd = new ProcessBuilder("/system/bin/cat",
					pSystemFile);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			String content = HardwareJNILib.readFully(in);

			cpuFreq = Long.parseLong(content);

		} catch (Exception ex) {
		}
		return cpuFreq;
	}

	/**
	 * Sysfs frequencies are in kHz and are divided by 1000 to give MHz, while the BogoMIPS
	 * fallback is used unscaled; above 1000 the value prints in GHz, so 1512 gives "1.5GHz" and
	 * exactly 1000 gives "1000MHz".
	 */
	public static String getMinCpuFreq() {
		long freq = readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
		if (freq == 0) {
			freq = readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq");
		}

		if (freq == 0) {
			freq = getCpuFreqFormInfo();
		} else {
			freq /= 1000;
		}

		if (freq == 0) {
			return "";
		} else if (freq > 1000) {
			return String.format("%.1fGHz", freq / 1000.0f);
		} else {
			return String.format("%dMHz", freq);
		}
	}

	/**
	 * Same chain as getMinCpuFreq, using the cpuinfo_max_freq and scaling_max_freq files.
	 */
	public static String getMaxCpuFreq() {
		long freq = readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		if (freq == 0) {
			freq = readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
		}

		if (freq == 0) {
			freq = getCpuFreqFormInfo();
		} else {
			freq /= 1000;
		}

		if (freq == 0) {
			return "";
		} else if (freq > 1000) {
			return String.format("%.1fGHz", freq / 1000.0f);
		} else {
			return String.format("%dMHz", freq);
		}
	}

	/**
	 * Numeric form of getMaxCpuFreq: MHz from sysfs, or the raw BogoMIPS figure, or 0.
	 */
	public static long getMaxCpuFreqAsM() {
		long freq = readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		if (freq == 0) {
			freq = readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
		}

		if (freq == 0) {
			freq = getCpuFreqFormInfo();
		} else {
			freq /= 1000;
		}

		if (freq == 0) {
			return 0;
		} else {
			return freq;
		}
	}

	/**
	 * Estimates one to three cores from /proc/stat by comparing the first counter of the aggregate
	 * cpu line with those of cpu0 and cpu1. Splitting on a single space leaves toks[1] empty for
	 * the aggregate line, whose label is followed by two spaces, so toks[2] is read instead. A
	 * core is added when cpu0 is below the total, and another when cpu0 plus cpu1 is still below
	 * it.
	 */
	private static int getCpuCoreByStatXX() {
		int core = 1;

		RandomAccessFile reader;
		long cpu = 0;
		long cpu0 = 0;
		long cpu1 = 0;

		try {
			reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();

			if (!TextUtils.isEmpty(load) && load.startsWith("cpu")) {
				String[] toks = load.split(" ");
				if (toks != null) {
					if (!TextUtils.isEmpty(toks[1])) {
						cpu = Long.parseLong(toks[1]);
					}
					if (cpu == 0) {
						cpu = Long.parseLong(toks[2]);
					}

					load = reader.readLine();
					if (!TextUtils.isEmpty(load) && load.startsWith("cpu")) {
						toks = load.split(" ");
						if (toks != null) {
							if (!TextUtils.isEmpty(toks[1])) {
								cpu0 = Long.parseLong(toks[1]);
							}
							if (cpu0 == 0) {
								cpu0 = Long.parseLong(toks[2]);
							}

							if (cpu0 < cpu) {
								core++;

								load = reader.readLine();
								if (!TextUtils.isEmpty(load)
										&& load.startsWith("cpu")) {
									toks = load.split(" ");
									if (toks != null) {
										if (!TextUtils.isEmpty(toks[1])) {
											cpu1 = Long.parseLong(toks[1]);
										}
										if (cpu1 == 0) {
											cpu1 = Long.parseLong(toks[2]);
										}

										if ((cpu0 + cpu1) < cpu) {
											core++;
										}
									}
								}
							}
						}
					}
				}
			}
			reader.close();
		} catch (IOException e) {
		}

		return core;
	}

	/**
	 * Returns the trimmed first line, or null when the file cannot be read or is empty.
	 */
	private static String readSystemFileAsString(String pSystemFile) {
		FileReader fr;
		BufferedReader br;
		String result = null;
		try {
			fr = new FileReader(pSystemFile);
			br = new BufferedReader(fr);
			result = br.readLine().trim();
			br.close();
			fr.close();
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Read failures return 0, but parsing happens outside the try, so non-numeric content throws
	 * NumberFormatException to the caller.
	 */
	private static long readSystemFileAsInt(String pSystemFile) {
		FileReader fr;
		BufferedReader br;
		String result = null;
		try {
			fr = new FileReader(pSystemFile);
			br = new BufferedReader(fr);
			result = br.readLine().trim();
			br.close();
			fr.close();
		} catch (Exception ex) {
			return 0;
		}
		return Long.parseLong(result);
	}

	/**
	 * Joins the CPU summary and the screen size, smaller side first, e.g. "(4)ARMv7#720*1280".
	 */
	public static String getFirmwareInfo(Activity activity) {
		StringBuffer buf = new StringBuffer();
		buf.append(getCPUInfo());
		buf.append('#');
		if (Global.screenHeight > Global.screenWidth) {
			buf.append(String.format("%d*%d", Global.screenWidth, Global.screenHeight));
		} else {
			buf.append(String.format("%d*%d", Global.screenHeight, Global.screenWidth));
		}
		return buf.toString();
	}

	// Fallback frequency taken from the BogoMIPS line of /proc/cpuinfo
	public static int getCpuFreqFormInfo() {
		try {
			String path = "/proc/cpuinfo";
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 8192);
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				if (!line.startsWith("BogoMIPS")) {
					continue;
				}
				int pos = line.indexOf(':');
				if (pos >= 0) {
					line = line.substring(pos + 1).trim();
					reader.close();
					return (int) Float.parseFloat(line);
				}
				break;
			}
			fr.close();
			reader.close();
		} catch (Exception ex) {
		}
		return 0;
	}

	/**
	 * MemTotal is in kB and integer division gives MB, e.g. "MemTotal: 1917340 kB" yields 1872; a
	 * missing line or read error yields 0.
	 */
	private static int getTotalMemoryM() {
		int mem = 0;
		String path = "/proc/meminfo";
		try {
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 8192);
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}

				if (line.startsWith("MemTotal:")) {
					int index = line.indexOf(':');
					mem = Integer.parseInt(line.substring(index + 1,
							line.indexOf("kB")).trim());
					break;
				}
			}
			fr.close();
			reader.close();
		} catch (IOException ex) {
		}
		return mem / 1024;
	}

	/**
	 * Lines are joined without separators, so "a\nb" becomes "ab".
	 */
	public static final String readFully(InputStream pInputStream)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		Scanner sc = new Scanner(pInputStream);
		while (sc.hasNextLine()) {
			sb.append(sc.nextLine());
		}
		return sb.toString();
	}

	/**
	 * Runs cat on the file and searches up to pHorizon characters for the pattern; no match throws
	 * a plain Exception, and an IOException is wrapped in one.
	 */
	private static MatchResult matchSystemFile(String pSystemFile,
			String pPattern, int pHorizon) throws Exception {
		try {
			ProcessBuilder cmd = new ProcessBuilder("/system/bin/cat",
					pSystemFile);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			Scanner scanner = new Scanner(in);
			boolean matchFound = (null != scanner.findWithinHorizon(pPattern,
					pHorizon));

			if (!matchFound)
				throw new Exception();

			return scanner.match();
		} catch (IOException e) {
			throw new Exception(e);
		}
	}
}
