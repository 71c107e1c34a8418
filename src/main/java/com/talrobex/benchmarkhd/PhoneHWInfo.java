/*
 * All reading happens once in the constructor, database parameters first, so most getters only
 * format stored fields. A few query live on each call: getCPUFrequency, getSDCardSize,
 * isHaveSIMCard, isSupportMultiTouch, isSensorPresent and the operator-name fallback. The
 * constructor opens each camera in turn, so a camera held elsewhere leaves its fields empty. The
 * public fields keep raw values, and the getters add localized units.
 */
package com.talrobex.benchmarkhd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.talrobex.benchmarkhd.db.InternalDBHelper;
import com.talrobex.benchmarkhd.utils.Global;
import com.talrobex.benchmarkhd.utils.Util;
import com.qihoo360.mobilesafe.bench.utility.HardwareJNILib;

import java.io.File;

/**
 * 手机硬件参数：设备自身能读到的（Build、HardwareJNILib、内存、屏幕、存储、摄像头、电话、传感器），
 * 读不到的（型号名称、电池、网络制式、上市日期、价格、重量）取 internal.db 中本机型的 parameter 记录，
 * 没有的返回 ""。
 */
public class PhoneHWInfo {
	private Context context;
	/**
	 * Kept after construction for the live SIM-state and operator-name lookups.
	 */
	private TelephonyManager tm;
	private SensorManager sm;

	// 上传到服务器的数据
	public long CPUFrequency = 0;// MHz
	/**
	 * Stays 1 until the constructor copies Global.corenumber.
	 */
	public int CPUCore = 1;
	/**
	 * Zero or negative means unknown, and getRAMSize() then returns "".
	 */
	public long MemroySize = 0;// MB
	/**
	 * Width and height of the default display in its current orientation, joined by '*', e.g.
	 * 720*1280.
	 */
	public String screenWidthHeight = "";
	/**
	 * Stays 0 when external storage is not mounted.
	 */
	public long totalSDCardSize = 0;// MB
	public String sdCardDetailInfo = "";
	public String ROM = "";
	public String cameraFrontSize = "";
	public String cameraBackSize = "";
	public String networkOperator = "";
	/**
	 * getNetworkType() shows UNKNOWN with no type label.
	 */
	public int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;

	/**
	 * Stays "" when the device ID is null or the permission is missing.
	 */
	private String imei = "";
	/**
	 * Width times height of the largest picture size; 0 when no camera with that facing could be
	 * read.
	 */
	private long cameraFrontPixels = 0;
	private long cameraBackPixels = 0;

	// internal.db 中的参数
	private String paramScreen = "";
	/**
	 * Each param field stays "" when the database has no row for this brand and model.
	 */
	private String paramName = "";
	private String paramBattery = "";
	private String paramPhoneFormat = "";
	private String paramPublishDate = "";
	private String paramPrice = "";
	private String paramWeight = "";

	public PhoneHWInfo(Context context) {
		this.context = context;
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		readParam();

		CPUFrequency = HardwareJNILib.getMaxCpuFreqAsM();
		CPUCore = Global.corenumber;
		MemroySize = HardwareJNILib.getHardInfoI(HardwareJNILib.DB_RAM_SIZE, context);

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidthHeight = display.getWidth() + "*" + display.getHeight();

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sdcard = Environment.getExternalStorageDirectory();
			// Bytes divided twice by 1024 and truncated: 8,000,000,000 bytes gives 7629 MB.
			totalSDCardSize = sdcard.getTotalSpace() / 1024 / 1024;
			sdCardDetailInfo = formatSize(sdcard);
		}
		ROM = Build.DISPLAY;

		readCamera();

		networkOperator = tm.getNetworkOperator();
		networkType = tm.getNetworkType();
		try {
			// getDeviceId() throws SecurityException without the phone-state permission, and imei
			// then stays "".
			String id = tm.getDeviceId();
			if (id != null)
				imei = id;
		} catch (SecurityException e) {
		}
	}

	// 本机型在 internal.db 中的参数
	private void readParam() {
		InternalDBHelper helper = new InternalDBHelper(context);
		// Only the first row matching Build.BRAND and Build.MODEL is used.
		Cursor cursor = helper.getParam2(Build.BRAND, Build.MODEL);
		if (cursor.moveToFirst()) {
			// Columns are read by position (2 screen, 3 name, 5 battery, 6 format, 7 publish date,
			// 8 price, 9 weight; 4 is skipped), so reordering the query's columns breaks this
			// mapping.
			paramScreen = cursor.getString(2);
			paramName = cursor.getString(3);
			paramBattery = cursor.getString(5);
			paramPhoneFormat = cursor.getString(6);
			paramPublishDate = cursor.getString(7);
			paramPrice = cursor.getString(8);
			paramWeight = cursor.getString(9);
		}
		cursor.close();
		helper.Close();
	}

	// 前后摄像头的最大照片尺寸
	private void readCamera() {
		// Each camera is opened only long enough to read its picture sizes, and the finally block
		// always releases it.
		int count = Camera.getNumberOfCameras();
		for (int i = 0; i < count; i++) {
			Camera camera = null;
			try {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				camera = Camera.open(i);
				Camera.Size max = null;
				for (Camera.Size size : camera.getParameters().getSupportedPictureSizes()) {
					// Sizes are compared by pixel count in long arithmetic; 4160*3120 = 12,979,200
					// beats 4096*3072 = 12,582,912, and on a tie the size listed first is kept.
					if (max == null || (long) size.width * size.height > (long) max.width * max.height)
						max = size;
				}
				if (max != null) {
					// Any camera that is not front-facing counts as back, so with several back
					// cameras the last one read wins.
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						cameraFrontSize = max.width + "*" + max.height;
						cameraFrontPixels = (long) max.width * max.height;
					} else {
						cameraBackSize = max.width + "*" + max.height;
						cameraBackPixels = (long) max.width * max.height;
					}
				}
			} catch (RuntimeException e) {
				// 摄像头不可用
			} finally {
				if (camera != null)
					camera.release();
			}
		}
	}

	// 总容量和可用容量，如 HardwareJNILib.getRomInfo
	private String formatSize(File path) {
		// Reads as volume label, total, available label, usable space, then a full-width closing
		// parenthesis.
		StringBuffer buf = new StringBuffer();
		buf.append(context.getString(R.string.volume));
		buf.append(formatMB(path.getTotalSpace() / 1024 / 1024));
		buf.append(context.getString(R.string.available));
		// getUsableSpace() is the space this app can write, which can be less than the free space.
		buf.append(formatMB(path.getUsableSpace() / 1024 / 1024));
		buf.append("\uff09");
		return buf.toString();
	}

	private String formatMB(long size) {
		// Below 1024 MB the result is whole megabytes (512 gives 512M); from 1024 it is gigabytes
		// to two decimals (1536 gives 1.50G), with the default locale's decimal mark.
		if (size < 1024) {
			return String.format("%dM", size);
		} else {
			return String.format("%.2fG", size / 1024.0f);
		}
	}

	public String getProductName() {
		if (!paramName.equals(""))
			return paramName;
		// Used when the database has no name for this model.
		return Util.getDeviceName(Build.MANUFACTURER, Build.MODEL);
	}

	public String getCPUFrequency() {
		// Asks HardwareJNILib again instead of reusing CPUFrequency; an empty answer leaves only
		// the core count, e.g. 4核.
		String freq = HardwareJNILib.getMaxCpuFreq();
		if (freq.equals(""))
			return CPUCore + "核";
		return CPUCore + "核 " + freq;
	}

	public String getRAMSize() {
		if (MemroySize <= 0)
			return "";
		return formatMB(MemroySize);
	}

	public String getScreenInfo() {
		String info = screenWidthHeight + context.getString(R.string.hwinfo_Pixels);
		if (!paramScreen.equals(""))
			info = paramScreen + context.getString(R.string.hwinfo_Inch) + " " + info;
		return info;
	}

	public String getBatteryInfo() {
		if (paramBattery.equals(""))
			return "";
		return paramBattery + context.getString(R.string.hwinfo_Milliampere);
	}

	// 机身存储
	public String getSDCardSize() {
		// Measures the volume holding the app's files directory, computed anew on every call.
		return formatSize(context.getFilesDir());
	}

	// 存储卡
	public String getSDCardSize2() {
		// Filled once at construction; it stays "" if storage was not mounted then.
		return sdCardDetailInfo;
	}

	public String getCameraMaxSize() {
		String info = "";
		if (cameraBackPixels > 0)
			info = context.getString(R.string.hwinfo_BackMPixels, (cameraBackPixels + 5000) / 10000);
		if (cameraFrontPixels > 0) {
			// The space goes in only when both back and front parts are present.
			if (!info.equals(""))
				info += " ";
			info += context.getString(R.string.hwinfo_FrontMPixels, (cameraFrontPixels + 5000) / 10000);
		}
		return info;
	}

	public String getAndroidVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public boolean isHaveSIMCard() {
		// Read live, and only SIM_STATE_READY counts, so a locked or absent SIM gives false.
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public String getNetworkType() {
		String operator;
		// The operator code is matched by prefix against three groups, each mapped to one
		// operator-name string.
		if (networkOperator.startsWith("46000") || networkOperator.startsWith("46002")
				|| networkOperator.startsWith("46007")) {
			operator = context.getString(R.string.hwinfo_YiDong);
		} else if (networkOperator.startsWith("46001") || networkOperator.startsWith("46006")) {
			operator = context.getString(R.string.hwinfo_LianTong);
		} else if (networkOperator.startsWith("46003") || networkOperator.startsWith("46005")
				|| networkOperator.startsWith("46011")) {
			operator = context.getString(R.string.hwinfo_Dianxin);
		} else {
			// Any other code, including an empty one, falls back to the live operator name.
			operator = tm.getNetworkOperatorName();
		}

		String type;
		// Only UNKNOWN gives no label; the five listed types get the gsm string, and every other
		// value, including newer types, gets the 3G string.
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			type = "";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			type = context.getString(R.string.hwinfo_gsmnetwork);
			break;
		default:
			type = context.getString(R.string.hwinfo_3Gnetwork);
			break;
		}
		// trim() drops the separator when either part is empty, so an UNKNOWN type leaves only the
		// operator name.
		return (operator + " " + type).trim();
	}

	public String getPhoneWeight() {
		if (paramWeight.equals(""))
			return "";
		return paramWeight + context.getString(R.string.hwinfo_gram);
	}

	public String getPhonePublishTime() {
		return paramPublishDate;
	}

	public String getROMName() {
		return ROM;
	}

	public String getIMEI() {
		return imei;
	}

	public String getPhonePrice() {
		if (paramPrice.equals(""))
			return "";
		return paramPrice + context.getString(R.string.hwinfo_chinaYuan);
	}

	public String getPhoneFormat() {
		return paramPhoneFormat;
	}

	public boolean isSupportMultiTouch() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}

	public boolean isSensorPresent(int type) {
		// True when the SensorManager has a default sensor for the given Sensor type constant.
		return sm.getDefaultSensor(type) != null;
	}
}
