/*
 * SQLite helper over one table of auto-numbered ids and text values, with helpers to read, add and
 * clear rows and three timed benchmarks. Each benchmark first empties the table through clean(),
 * then fills it with MAX_ROUNDS × MAX_RECORDS rows, one transaction per round. It returns the
 * wall-clock milliseconds of the part being measured: the inserts, a full scan or an update of
 * every row. Each benchmark closes the database at its end, and the helper reopens it on the next
 * get*Database call.
 */
package com.talrobex.benchmarkhd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

public class DbHelper extends SQLiteOpenHelper{

	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "benchmark.db";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_VALUE = "value";
	
	/**
	 * Column positions follow the column order in the onCreate DDL (_id, then value), which is
	 * what select() returns since it passes no projection.
	 */
	public static final int FIELD_ID_INDEX = 0;
	public static final int FILED_VALUE_INDEX = 1;
	
	/**
	 * Each benchmark writes 5 × 2000 = 10000 rows.
	 */
	public static final int MAX_RECORDS = 2000;
	public static final int MAX_ROUNDS = 5;
	
	private static final String TABLE_NAME = "bench";

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With AUTOINCREMENT, SQLite does not reuse ids after clean() deletes rows, so ids keep
		// rising from one benchmark run to the next.
		String DDL = String.format(
				"CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT, %3$s TEXT)",
				TABLE_NAME, FIELD_ID, FIELD_VALUE);
		db.execSQL(DDL);
	}

	/**
	 * With the version fixed at 1 nothing upgrades; a schema change needs a version bump and a
	 * body here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	
	public Cursor select()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// A null projection returns every column, newest id first.
		return db.query(TABLE_NAME, null, null, null, null, null, " _id desc");
	}

	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert.
	 */
	public long insert(String Text)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("value", Text);
		return db.insert(TABLE_NAME, null, cv);
		
		
	}
	public void clean(){
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes all rows but keeps the table and its id sequence.
		db.execSQL("DELETE FROM " + TABLE_NAME);
	}
	public long insertBench(){
		clean();
		SQLiteDatabase db = this.getWritableDatabase();
		// One ContentValues is reused; put() with the same key replaces the previous text, so each
		// insert carries only the current record.
		ContentValues cv = new ContentValues();
		// Timing starts before the first transaction, so commit cost is included.
		Date start = new Date();
		for (int i = 0; i < MAX_ROUNDS ; ++i) {
			// Grouping 2000 inserts per transaction commits them together instead of once per row.
			db.beginTransaction();
			try {
			  for (int j = 0; j < MAX_RECORDS ; ++j ) {
					String Text = "test record " + j;
					cv.put("value", Text);
					db.insert(TABLE_NAME, null, cv);
			  }
			  db.setTransactionSuccessful();
			} finally {
			  db.endTransaction();
			}
		}
		db.close();
		
		Date end = new Date();
		return end.getTime()-start.getTime();
	}
	
	public long selectBench(){
		clean();
		//init data
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		for (int i = 0; i < MAX_ROUNDS ; ++i) {
			db.beginTransaction();
			try {
			  for (int j = 0; j < MAX_RECORDS ; ++j ) {
					String Text = "test record " + j;
					cv.put("value", Text);
					db.insert(TABLE_NAME, null, cv);
			  }
			  db.setTransactionSuccessful();
			} finally {
			  db.endTransaction();
			}
		}
		
		
		//query bench
		Date start = new Date();
		// Timing covers only the query and cursor walk, not the setup inserts above.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, " _id desc");
	    cursor.moveToFirst();
	    // The loop only moves the cursor and reads no column; on an empty table moveToFirst leaves
	    // the cursor after last and the loop is skipped.
	    while(!cursor.isAfterLast())
		{
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		
		Date end = new Date();
		return end.getTime()-start.getTime();
	}
	
	public long updateBench(){
		clean();
		//init data
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		for (int i = 0; i < MAX_ROUNDS ; ++i) {
			db.beginTransaction();
			try {
			  for (int j = 0; j < MAX_RECORDS ; ++j ) {
					String Text = "test record " + j;
					cv.put("value", Text);
					db.insert(TABLE_NAME, null, cv);
			  }
			  db.setTransactionSuccessful();
			} finally {
			  db.endTransaction();
			}
		}
		
		
		//update bench
		Date start = new Date();
		cv.clear();
		cv.put("value", "new record");
		// A null where clause updates all 10000 rows in one statement.
		db.update(TABLE_NAME, cv, null, null);
		db.close();
		
		Date end = new Date();
		return end.getTime()-start.getTime();
	}
}
