/*
 * Maps Environment's external-storage state to a small integer code. Any state other than
 * read-only, shared or mounted falls through to 4, and a mounted volume gives 3 or 0 depending on
 * whether it is emulated.
 */
package com.qihoo360.mobilesafe.bench.utility;

import android.content.Context;
import android.os.Environment;

public class SysOptUtils {
	/**
	 * The kind of external storage present now:
	 * 0 mounted and removable (a card), 1 mounted read-only, 2 shared (held by USB),
	 * 3 emulated on internal storage, 4 removed or not mounted.
	 */
	public static int getCurrentStorageType(Context context) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			return 1;
		if (Environment.MEDIA_SHARED.equals(state))
			return 2;
		if (!Environment.MEDIA_MOUNTED.equals(state))
			return 4;
		return Environment.isExternalStorageEmulated() ? 3 : 0;
	}
}
