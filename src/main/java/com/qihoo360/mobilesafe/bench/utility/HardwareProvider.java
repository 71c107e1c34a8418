/*
 * Stores benchmark results and a phone list in a two-table SQLite database and exposes them
 * through content URIs. A static UriMatcher maps bench and phone URIs, with or without a numeric
 * id, to four codes. query, insert, delete and update switch on that code to choose the table and,
 * for id URIs, add an "_id=" condition. The nested helper creates the schema on first open and
 * seeds the bench table with rows 0 and 1. Every method uses the helper built in onCreate, so that
 * must run first, and column names come from getFieldString with a numeric suffix.
 */
package com.qihoo360.mobilesafe.bench.utility;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class HardwareProvider extends ContentProvider {
	public static final String _ID = "_id";
	private static final String DATABASE_NAME = "qi_hard.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_BENCH_RESULT = "bench";
	private static final String TABLE_PHONE = "phone";
	public static final String AUTHORITY = "com.qihoo360.mobilesafe.opti.bench";
	public static final Uri URI_BENCH = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_BENCH_RESULT);
	public static final Uri URI_PHONE = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_PHONE);

	private static final int Q_BENCH = 1;
	private static final int Q_BENCH_ID = 2;
	private static final int Q_PHONE = 3;
	private static final int Q_PHONE_ID = 4;

	/**
	 * Suffixes for bench columns, passed to getFieldString: 0 to 13 name LONG columns and 14 to 16
	 * TEXT ones, so getFieldString(BENCH_MY_NAME) gives "item15", a TEXT column.
	 */
	public static final int BENCH_SCREEN_SCORE = 0;
	public static final int BENCH_INT_SCORE = 1;
	public static final int BENCH_2D_SCORE = 2;
	public static final int BENCH_3D_SCORE = 3;
	public static final int BENCH_RAM_SCORE = 4;
	public static final int BENCH_ROM_SCORE = 5;
	public static final int BENCH_SD_SCORE = 6;
	public static final int BENCH_FLOAT_SCORE = 7;
	public static final int BENCH_TOTAL_SCORE = 8;
	public static final int BENCH_PRICE = 9;
	public static final int BENCH_SORT_P = 10;
	public static final int BENCH_SORT_PP = 11;
	public static final int BENCH_TIME_I = 12;
	public static final int BENCH_SCREEN_SIZE = 13;
	public static final int BENCH_TIME_S = 14;
	public static final int BENCH_MY_NAME = 15;
	public static final int BENCH_SCREEN_TYPE = 16;

	/**
	 * Suffixes for phone columns, also passed to getFieldString; the phone table declares 14 to 17
	 * as TEXT and the rest as LONG, so PHONE_BRAND names the TEXT column "item16". The numbering
	 * differs from the bench set: a 3D score is item3 in bench but item4 in phone.
	 */
	public static final int PHONE_SCREEN_SCORE = 0;
	public static final int PHONE_INT_SCORE = 1;
	public static final int PHONE_FLOAT_SCORE = 2;
	public static final int PHONE_3D_SCORE = 4;
	public static final int PHONE_2D_SCORE = 3;
	public static final int PHONE_RAM_SCORE = 5;
	public static final int PHONE_ROM_SCORE = 6;
	public static final int PHONE_SD_SCORE = 7;
	public static final int PHONE_TOTAL_SCORE = 8;
	public static final int PHONE_IS_POPULAR = 9;
	public static final int PHONE_IS_ADDED_USER = 10;
	public static final int PHONE_PRICE = 11;
	public static final int PHONE_SORT_P = 12;
	public static final int PHONE_SROT_PP = 13;
	public static final int PHONE_MODEL_ALIAS = 14;
	public static final int PHONE_VENDER = 15;
	public static final int PHONE_BRAND = 16;
	public static final int PHONE_OTHER = 17;

	public static final String PUBLIC_ITEM = "item";
	/**
	 * Selections for the bench rows seeded in onCreate: row 0 for settings, row 1 for statistics,
	 * and every id above 1 for stored results.
	 */
	public static final String WHERE_SETTING_ITEM = "_id=0";
	public static final String WHERE_STAT_ITEM = "_id=1";
	public static final String WHERE_BENCH_ITEM = "_id>1";

	private static final UriMatcher sUriMatcher;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// table for bench result
			String sql = "CREATE TABLE " + TABLE_BENCH_RESULT + " (" + _ID
					+ " INTEGER PRIMARY KEY," + getFieldString(0)
					+ " LONG,"
					+ getFieldString(1)
					+ " LONG,"
					+ getFieldString(2)
					+ " LONG,"
					+ getFieldString(3)
					+ " LONG,"
					+ getFieldString(4)
					+ " LONG,"
					+ getFieldString(5)
					+ " LONG,"
					+ getFieldString(6)
					+ " LONG,"
					+ getFieldString(7)
					+ " LONG,"
					+ getFieldString(8)
					+ " LONG,"
					+ getFieldString(9)
					+ " LONG,"
					+ getFieldString(10)
					+ " LONG,"
					+ getFieldString(11)
					+ " LONG,"
					+ getFieldString(12)
					+ " LONG,"
					+ getFieldString(13)
					+ " LONG,"
					+ getFieldString(14)
					+ " TEXT,"
					+ getFieldString(15)
					+ " TEXT,"
					+ getFieldString(16) + " TEXT"
					+ ");";
			db.execSQL(sql);
			// row 0 holds the settings, row 1 the statistics
			sql = "insert into " + TABLE_BENCH_RESULT + " (" + _ID + ","
					+ getFieldString(0) + ","
					+ getFieldString(1) + ","
					+ getFieldString(2)
					+ ") values (0,1,1,1)";
			db.execSQL(sql);
			sql = "insert into " + TABLE_BENCH_RESULT + " (" + _ID + ","
					+ getFieldString(0) + "," + getFieldString(1) + ","
					+ getFieldString(2) + ") values (1,0,0,0)";
			db.execSQL(sql);
			// table for phone module

			String sql2 = "CREATE TABLE " + TABLE_PHONE + " (" + _ID
					+ " INTEGER PRIMARY KEY," + getFieldString(14)
					+ " TEXT," + getFieldString(16)
					+ " TEXT," + getFieldString(15)
					+ " TEXT," + getFieldString(17)
					+ " TEXT," + getFieldString(11)
					+ " LONG," + getFieldString(0)
					+ " LONG," + getFieldString(12)
					+ " LONG," + getFieldString(13)
					+ " LONG," + getFieldString(3)
					+ " LONG," + getFieldString(4)
					+ " LONG," + getFieldString(2)
					+ " LONG," + getFieldString(1)
					+ " LONG," + getFieldString(9)
					+ " LONG," + getFieldString(5)
					+ " LONG," + getFieldString(6)
					+ " LONG," + getFieldString(7)
					+ " LONG," + getFieldString(10)
					+ " LONG,"
					+ getFieldString(8) + " LONG"
					+ ");";
			db.execSQL(sql2);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops both tables and rebuilds them, so stored results and phones
			// are lost and rows 0 and 1 are seeded again.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHONE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BENCH_RESULT);
			onCreate(db);
		}
	}

	static {
		// Codes 1 and 2 belong to the bench table and 3 and 4 to the phone table, and query relies
		// on that order. "#" matches only a numeric segment, so ".../bench/abc" gives NO_MATCH.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, TABLE_BENCH_RESULT, Q_BENCH);
		sUriMatcher.addURI(AUTHORITY, TABLE_BENCH_RESULT + "/#", Q_BENCH_ID);
		sUriMatcher.addURI(AUTHORITY, TABLE_PHONE, Q_PHONE);
		sUriMatcher.addURI(AUTHORITY, TABLE_PHONE + "/#", Q_PHONE_ID);

	}

	/**
	 * Prefixes "item" to the suffix, so 7 gives "item7"; there is no range check.
	 */
	public static String getFieldString(int item) {
		return PUBLIC_ITEM + String.valueOf(item);
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		int match_id = sUriMatcher.match(uri);
		// Codes below Q_PHONE pick the bench table; NO_MATCH (-1) also lands here but the switch
		// below rejects it.
		if (match_id < Q_PHONE)
			qb.setTables(TABLE_BENCH_RESULT);
		else
			qb.setTables(TABLE_PHONE);
		switch (match_id) {
		case Q_BENCH:
		case Q_PHONE:
			break;
		case Q_BENCH_ID:
		case Q_PHONE_ID:
			// For ".../phone/42" the second path segment is "42", so the condition "_id=42" is
			// ANDed with the caller's selection.
			qb.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Any failure while opening or querying is swallowed, and the caller receives null instead
		// of an exception.
		try {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
		} catch (Exception e) {
		}
		return c;
	}

	/**
	 * Every URI, known or not, makes getType throw.
	 */
	public String getType(Uri uri) {
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri resultUri = null;
		try {
			int match_id = sUriMatcher.match(uri);
			// Phone values are inserted as given; bench values are copied, so a null argument
			// becomes an empty row.
			if (match_id == Q_PHONE) {

				SQLiteDatabase db = mOpenHelper.getWritableDatabase();
				long rowID = db.insert(TABLE_PHONE, null, initialValues);
				db.close();
				// db.insert returns -1 on failure, and an id of 0, the settings row's id, is also
				// treated as failure here.
				if (rowID <= 0) {
					throw new SQLException("Failed to insert row into " + uri);
				}
				resultUri = ContentUris.withAppendedId(URI_PHONE, rowID);
				getContext().getContentResolver().notifyChange(resultUri,
						null);
			} else if (match_id == Q_BENCH) {
				ContentValues values;
				if (initialValues != null) {
					values = new ContentValues(initialValues);
				} else {
					values = new ContentValues();
				}
				SQLiteDatabase db = mOpenHelper.getWritableDatabase();
				long rowID = db.insert(TABLE_BENCH_RESULT, null, values);
				db.close();

				if (rowID <= 0) {
					throw new SQLException("Failed to insert row into " + uri);
				}
				resultUri = ContentUris.withAppendedId(URI_BENCH, rowID);
				getContext().getContentResolver().notifyChange(resultUri,
						null);
			} else {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		} catch (Exception e) {
			// Any failure, including an unknown URI or the SQLException thrown above, makes insert
			// return null rather than throw.
			resultUri = null;
		}
		return resultUri;
	}

	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		try {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			int match_id = sUriMatcher.match(uri);
			switch (match_id) {
			case Q_PHONE:
				count = db.delete(TABLE_PHONE, where, whereArgs);
				break;
			case Q_BENCH:
				// With a null where this removes every bench row, the seeded rows 0 and 1
				// included.
				count = db.delete(TABLE_BENCH_RESULT, where, whereArgs);
				break;
			case Q_PHONE_ID:
				// The id from the path is combined with the caller's where, so id 42 with
				// "item9>0" becomes "_id=42 AND (item9>0)"; whereArgs bind only inside the
				// caller's part.
				String path = uri.getPathSegments().get(1);
				count = db.delete(TABLE_PHONE, _ID + "=" + path
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
								: ""), whereArgs);
				break;
			case Q_BENCH_ID:
				path = uri.getPathSegments().get(1);
				count = db.delete(TABLE_BENCH_RESULT, _ID + "=" + path
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
								: ""), whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			// Observers are notified with the URI as passed, and only after the delete succeeds.
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (SQLException e) {
			// SQL errors reach the caller, while other failures, such as an unknown URI, become a
			// count of 0.
			throw e;
		} catch (Exception e) {
			count = 0;
		}
		return count;
	}

	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
		try {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			int match_id = sUriMatcher.match(uri);
			switch (match_id) {
			case Q_BENCH:
				count = db.update(TABLE_BENCH_RESULT, values, where, whereArgs);
				break;
			case Q_PHONE:
				count = db.update(TABLE_PHONE, values, where, whereArgs);
				break;
			case Q_BENCH_ID:
				String path = uri.getPathSegments().get(1);
				count = db.update(TABLE_BENCH_RESULT, values, _ID + "=" + path
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
								: ""), whereArgs);
				break;
			case Q_PHONE_ID:
				path = uri.getPathSegments().get(1);
				count = db.update(TABLE_PHONE, values, _ID + "=" + path
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
								: ""), whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			// The database is closed after each update, and the helper opens it again on the next
			// call.
			db.close();
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			// As in delete, SQLException propagates and every other failure returns 0.
			count = 0;
		}
		return count;
	}
}
