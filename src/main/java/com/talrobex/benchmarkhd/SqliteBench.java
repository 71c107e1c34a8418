/*
 * Times SQLite insert, select and update runs, then stores a score in the given Bundle under
 * "SQLITE" and returns it as text.
 */
package com.talrobex.benchmarkhd;

import android.os.Bundle;

import com.talrobex.benchmarkhd.db.DbHelper;
import com.talrobex.benchmarkhd.utils.Global;

public class SqliteBench {

	static Bundle mInfo;
	
    public static String getSQLite(Bundle info) {
		mInfo = info;
		int mScore = 0;

		try {
			DbHelper db = new DbHelper(Global.app);

			long insertTime = db.insertBench();
			long selectTime = db.selectBench();
			long updateTime = db.updateBench();
			db.close();

			// A total time of 800 gives 500; any exception, including a zero total, leaves 0.
			mScore = (int) (400000 / (insertTime + selectTime + updateTime));

		} catch (Exception e) {
		}

		mInfo.putInt("SQLITE", mScore);
		return Integer.toString(mScore);
	}
}
