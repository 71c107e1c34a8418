/*
 * Drives HardwareProvider the way another app would, by URI through the application's
 * ContentResolver, after checking that the manifest registers it as an exported provider for that
 * authority. The bench path starts with rows 0 and 1, so inserts number from 2 and each row URI
 * selects one row. The phone path is read and changed by selection, query passes the sort order
 * through, and an unknown path gives null, 0 or an IllegalArgumentException.
 */
package com.qihoo360.mobilesafe.bench.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HardwareProvider as another app calls it: through a ContentResolver, by its manifest authority. */
@RunWith(RobolectricTestRunner.class)
public class HardwareProviderTest {
	private static final Uri BENCH = Uri.parse("content://com.qihoo360.mobilesafe.opti.bench/bench");
	private static final Uri PHONE = Uri.parse("content://com.qihoo360.mobilesafe.opti.bench/phone");
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private static ContentValues values(String item, Object value) {
		ContentValues values = new ContentValues();
		// Only String and Integer values are handled; anything else fails the Integer cast.
		if (value instanceof String)
			values.put(item, (String) value);
		else
			values.put(item, (Integer) value);
		return values;
	}

	/** The column of the only row the uri selects; null when none. */
	private String read(Uri uri, String selection, String[] args, String column) {
		Cursor c = resolver.query(uri, null, selection, args, null);
		try {
			// Returns null for zero rows and also for more than one, so a null result means the
			// selection did not pick exactly one row.
			return c.moveToFirst() && c.getCount() == 1 ? c.getString(c.getColumnIndexOrThrow(column)) : null;
		} finally {
			// Closed in finally so that a failed column lookup does not leave the cursor open.
			c.close();
		}
	}

	@Test
	public void benchAndPhoneRows() {
		ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveContentProvider("com.qihoo360.mobilesafe.opti.bench", 0);
		assertEquals(HardwareProvider.class.getName(), info.name);
		assertTrue(info.exported);

		// bench: rows 0 (settings) and 1 (statistics) are there from the start; results follow
		assertEquals("1", read(BENCH, HardwareProvider.WHERE_SETTING_ITEM, null, "item0"));
		Uri bench = resolver.insert(BENCH, values("item8", 9000));
		// Rows 0 and 1 already exist, so the first result row gets id 2.
		assertEquals(Uri.withAppendedPath(BENCH, "2"), bench);
		assertEquals("9000", read(BENCH, HardwareProvider.WHERE_BENCH_ITEM, null, "item8"));
		assertEquals(1, resolver.update(bench, values("item8", 9500), null, null));
		// The id URI selects its row with no selection string.
		assertEquals("9500", read(bench, null, null, "item8"));
		assertEquals(1, resolver.delete(bench, null, null));
		// The only result row is gone, so the selection now matches nothing.
		assertNull(read(BENCH, HardwareProvider.WHERE_BENCH_ITEM, null, "item8"));

		// phone: the uri insert gives back selects the phone row
		Uri phone = resolver.insert(PHONE, values("item14", "Nexus 7"));
		assertEquals("Nexus 7", read(phone, null, null, "item14"));
		String[] model = { "Nexus 7" };
		// An update by selection with an argument array returns the count of changed rows, here
		// one.
		assertEquals(1, resolver.update(PHONE, values("item8", 8550), "item14=?", model));
		assertEquals("8550", read(PHONE, "item14=?", model, "item8"));
		assertEquals(1, resolver.delete(phone, "item14=?", model));
		// After the delete, the table has no single row left.
		assertNull(read(PHONE, null, null, "item14"));
	}

	@Test
	public void queryKeepsTheSortOrder() {
		resolver.insert(PHONE, values("item8", 5000));
		resolver.insert(PHONE, values("item8", 9000));
		// The rows were inserted as 5000 then 9000, so reading 9000 first shows that the DESC
		// order reached the query.
		Cursor c = resolver.query(PHONE, new String[] { "item8" }, null, null, "item8 DESC");
		try {
			assertTrue(c.moveToFirst());
			assertEquals(9000, c.getInt(0));
			assertTrue(c.moveToNext());
			assertEquals(5000, c.getInt(0));
		} finally {
			c.close();
		}
	}

	@Test
	public void unknownUri() {
		Uri other = Uri.parse("content://com.qihoo360.mobilesafe.opti.bench/other");
		assertNull(resolver.insert(other, values("item0", 1)));
		assertEquals(0, resolver.update(other, values("item0", 1), null, null));
		assertEquals(0, resolver.delete(other, null, null));
		try {
			// Unlike the other three calls, query throws for a path the provider does not know.
			resolver.query(other, null, null, null, null);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
