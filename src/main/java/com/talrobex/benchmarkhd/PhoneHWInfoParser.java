/*
 * The constructor turns the "data" array into a name-to-value map once. Every getter then looks up
 * names by the text of a localized string resource, so a value is found only when that text equals
 * the server's name. Several getters try one name and fall back to another, and join() skips empty
 * parts so missing values leave no stray spaces.
 */
package com.talrobex.benchmarkhd;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析服务器 getbrandModelData 返回的机型参数（"data" 对象）：
 * {"model","image","price","data":[{"name","value"}]}，参数按 onlineHWInfo_* 的名称取值，没有的返回 ""。
 */
public class PhoneHWInfoParser {
	private Context context;
	private JSONObject data;
	private Map<String, String> params = new HashMap<String, String>();

	public PhoneHWInfoParser(Context context, JSONObject data) {
		this.context = context;
		this.data = data;
		JSONArray list = data.optJSONArray("data");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				// Values are trimmed, optString gives "" for a missing field, and a later item
				// with the same name replaces an earlier one.
				params.put(item.optString("name"), item.optString("value").trim());
			}
		}
	}

	// 名称为 resId 的参数值
	private String get(int resId) {
		// The key is the resource text in the current locale, not the resource ID.
		String value = params.get(context.getString(resId));
		if (value == null)
			return "";
		return value;
	}

	// 非空的值以空格连接
	private String join(String... values) {
		StringBuffer buf = new StringBuffer();
		for (String value : values) {
			// join("A8", "", "1.4GHz") gives "A8 1.4GHz", and all-empty input gives "".
			if (!value.equals("")) {
				if (buf.length() > 0)
					buf.append(' ');
				buf.append(value);
			}
		}
		return buf.toString();
	}

	public String getPhoneModel() {
		// optString gives "" when the key is missing.
		return data.optString("model");
	}

	public String getPhoneImage() {
		return data.optString("image");
	}

	public String getPhonePrice() {
		return data.optString("price");
	}

	// CPU型号（或处理器）、核数、频率
	public String getCPUInfo() {
		String cpu = get(R.string.onlineHWInfo_phoneCPU);
		if (cpu.equals(""))
			cpu = get(R.string.onlineHWInfo_phoneCPUCN);
		return join(cpu, get(R.string.onlineHWInfo_phoneCPUCores), get(R.string.onlineHWInfo_phoneCPUFrequency));
	}

	public String getMemorySize() {
		String memory = get(R.string.onlineHWInfo_memorySize);
		if (memory.equals(""))
			memory = get(R.string.onlineHWInfo_systemMemory);
		return memory;
	}

	// 尺寸、分辨率，都没有时用主屏参数
	public String getScreenSize() {
		String size = get(R.string.onlineHWInfo_mainScreenSize);
		if (size.equals(""))
			size = get(R.string.onlineHWInfo_screenSize);
		String screen = join(size, get(R.string.onlineHWInfo_screenResolution));
		// Only when both size and resolution are missing.
		if (screen.equals(""))
			screen = get(R.string.onlineHWInfo_mainScreenParam);
		return screen;
	}

	public String getBatteryInfo() {
		return join(get(R.string.onlineHWInfo_batterySize), get(R.string.onlineHWInfo_batteryType));
	}

	// 机身存储、存储卡
	public String getSDCardSize() {
		return join(get(R.string.onlineHWInfo_sdcardSize2), get(R.string.onlineHWInfo_sdcardSize));
	}

	// 后置、前置摄像头，都没有时用摄像头
	public String getCameraInfo() {
		// Each part keeps its label, so with only the front value present the result still says
		// which camera it is.
		String camera = join(labelled(R.string.onlineHWInfo_mainCameraPixels),
				labelled(R.string.onlineHWInfo_subCameraPixels));
		if (camera.equals(""))
			camera = get(R.string.onlineHWInfo_camera);
		return camera;
	}

	// 名称加值，没有值时为 ""
	private String labelled(int resId) {
		String value = get(resId);
		if (value.equals(""))
			return "";
		// The label is the same resource text that served as the lookup key.
		return context.getString(resId) + " " + value;
	}

	// 网络制式，没有时用 2G、3G 网络
	public String getPhoneSupportNetworkType() {
		String format = get(R.string.onlineHWInfo_phoneFormat);
		if (format.equals(""))
			format = join(get(R.string.onlineHWInfo_2Gnetwork), get(R.string.onlineHWInfo_3Gnetwork));
		return format;
	}

	public String getPhoneWeight() {
		return get(R.string.onlineHWInfo_phoneWeight);
	}

	public String getPhonePublishDate() {
		return get(R.string.onlineHWInfo_phonePublishDate);
	}

	public String getPhoneFeature() {
		return get(R.string.onlineHWInfo_phoneFeature);
	}
}
