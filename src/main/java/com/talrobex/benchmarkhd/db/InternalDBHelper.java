/*
 * Opens a prepackaged SQLite file that is copied from the raw resource into the app's database
 * path the first time the helper is built. Query methods match brand and model case-insensitively
 * by lowercasing both the stored columns and the arguments. Each query stores the opened database
 * in the db field, and Close() closes that instance, so it must follow at least one query.
 */
package com.talrobex.benchmarkhd.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrobex.benchmarkhd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InternalDBHelper extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "internal.db";

	public static final String SCREEN_TABLE = "screen_material";

	/**
	 * Set by every query method; null until one runs.
	 */
	private SQLiteDatabase db;

	public InternalDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// The first open copies res/raw/internal to the database path.
		File file = context.getDatabasePath(DATABASE_NAME);
		// The copy happens only when the file is missing, so an existing file is kept even if the
		// resource changes.
		if (!file.exists()) {
			try {
				// Creates the databases directory, which may not exist before the first open.
				file.getParentFile().mkdirs();
				InputStream in = context.getResources().openRawResource(R.raw.internal);
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				int len;
				// Copies in 4096-byte chunks until read() returns -1 at end of stream.
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
				out.close();
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Tables come from the copied file, so nothing is created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	public static final String PARAM_TABLE = "parameter";

	/**
	 * brand and model must be non-null, since toLowerCase is called on them.
	 */
	public Cursor getParam(String brand, String model) {
		db = this.getReadableDatabase();
		return db.query(PARAM_TABLE, new String[] { "height", "width",
				"screen" }, "lower(brand)=? and lower(model)=?", new String[] {
				brand.toLowerCase(), model.toLowerCase() }, null, null, null);
	}

	/**
	 * Same filter as getParam, with more columns per matching row.
	 */
	public Cursor getParam2(String brand, String model) {
		db = this.getReadableDatabase();
		return db
				.query(PARAM_TABLE,
						new String[] { "height", "width", "screen", "name",
								"cpu", "battery", "phoneformat", "publishdate",
								"price", "weight", "memorysize", "sdcardsize" },
						"lower(brand)=? and lower(model)=?", new String[] {
								brand.toLowerCase(), model.toLowerCase() },
						null, null, null);
	}

	/**
	 * Needs all three keys to match; firmware_info must also be non-null.
	 */
	public Cursor getScreenMertial(String brand, String model,
			String firmware_info) {

		db = this.getReadableDatabase();
		return db.query(SCREEN_TABLE,
				new String[] { "level" },
				"lower(brand)=? and lower(model)=? and lower(firmware_info)=?",
				new String[] { brand.toLowerCase(), model.toLowerCase(),
						firmware_info.toLowerCase() }, null, null, null);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void Close() {
		db.close();
	}
}
