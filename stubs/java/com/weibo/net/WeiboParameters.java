// Stand-in for the Sina Weibo SDK's request parameters (see Weibo).
package com.weibo.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	public String getValue(String key) {
		return values.get(key);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
