/*
 * Exercises DBProvider through the application's ContentResolver, writing rows with insert and
 * reading one column back per table with column. The first test checks that unknown paths, and new
 * rows that lack their name column, raise IllegalArgumentException. The other tests check what
 * deleting a category or a recurring series does to the rows that point at it. Expected strings
 * list values in _id order, which here is insertion order.
 */
package com.jalvero.android.bills.free.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * pairs alternates column name and value, and each value is stored as text, so insert(uri,
	 * "a", 5) puts "5" into "a". An odd count throws ArrayIndexOutOfBoundsException. The new row's
	 * id is taken from the end of the returned Uri.
	 */
	private long insert(Uri uri, Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			v.put((String) pairs[i], "" + pairs[i + 1]);
		return ContentUris.parseId(cr.insert(uri, v));
	}

	/** The given column of every row of the table, in _id order, joined by commas. */
	private String column(Uri uri, String col) {
		// Sorting by _id makes the joined string follow insertion order.
		Cursor c = cr.query(uri, new String[] { col }, null, null, "_id");
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			s.append(s.length() > 0 ? "," : "").append(c.getString(0));
		c.close();
		return s.toString();
	}

	@Test
	public void refusesUnknownUrisAndRowsWithoutTheirName() {
		// The authority is the provider's own, but the "nothing" path matches no table.
		Uri unknown = Uri.parse("content://" + DBProvider.AUTHORITY + "/nothing");
		Uri row = ContentUris.withAppendedId(unknown, 1);
		assertThrows(IllegalArgumentException.class, () -> cr.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> cr.insert(unknown, new ContentValues()));
		assertThrows(IllegalArgumentException.class, () -> cr.update(row, new ContentValues(), null, null));
		assertThrows(IllegalArgumentException.class, () -> cr.delete(row, null, null));
		// An Event without TITLE and a Category without CATERGORY_NAME are refused even when
		// another column is given.
		assertThrows(IllegalArgumentException.class, () -> insert(Event.CONTENT_URI, Event.AMOUNT, 5));
		assertThrows(IllegalArgumentException.class, () -> insert(Category.CONTENT_URI, Category.COLOR, 5));
	}

	@Test
	public void deletingACategoryMovesItsBillsTemplatesAndSeriesToCategoryZero() {
		long gone = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Gone");
		long kept = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Kept");
		insert(Event.CONTENT_URI, Event.TITLE, "a", Event.CATERGORY_ID, gone);
		insert(Event.CONTENT_URI, Event.TITLE, "b", Event.CATERGORY_ID, kept);
		insert(Event.CONTENT_URI, Event.TITLE, "c", Event.CATERGORY_ID, gone);
		insert(Template.CONTENT_URI, Template.TITLE, "t", Template.CATERGORY_ID, gone, Template.EXTRA_ONE, "x");
		insert(RecursiveEvent.CONTENT_URI, RecursiveEvent.TITLE, "r", RecursiveEvent.CATERGORY_ID, gone);

		assertEquals(1, cr.delete(ContentUris.withAppendedId(Category.CONTENT_URI, gone), null, null));
		// Events a and c pointed at Gone and now hold 0, while b keeps Kept's id.
		assertEquals("0," + kept + ",0", column(Event.CONTENT_URI, Event.CATERGORY_ID));
		assertEquals("0", column(Template.CONTENT_URI, Template.CATERGORY_ID));
		// Only the category id of the template changes; its other columns are left as they were.
		assertEquals("x", column(Template.CONTENT_URI, Template.EXTRA_ONE));
		assertEquals("0", column(RecursiveEvent.CONTENT_URI, RecursiveEvent.CATERGORY_ID));
		// The count holds the categories that were present before the test, plus Kept, with Gone
		// removed.
		assertEquals(36, cr.query(Category.CONTENT_URI, null, null, null, null).getCount());
	}

	@Test
	public void deletingASeriesRemovesItsUnpaidBillsAndDetachesItsPaidOnes() {
		long s = insert(RecursiveEvent.CONTENT_URI, RecursiveEvent.TITLE, "s");
		long other = insert(RecursiveEvent.CONTENT_URI, RecursiveEvent.TITLE, "o");
		// One series row has STATUS 1 and one has STATUS 2; a third bill belongs to another series
		// and a fourth to none.
		insert(Event.CONTENT_URI, Event.TITLE, "paid", Event.RECURSIVE_ID, s, Event.STATUS, 1);
		insert(Event.CONTENT_URI, Event.TITLE, "unpaid", Event.RECURSIVE_ID, s, Event.STATUS, 2);
		insert(Event.CONTENT_URI, Event.TITLE, "other", Event.RECURSIVE_ID, other, Event.STATUS, 2);
		// RECURSIVE_ID 0 means the bill belongs to no series, so the delete leaves it alone.
		insert(Event.CONTENT_URI, Event.TITLE, "alone", Event.RECURSIVE_ID, 0, Event.STATUS, 2);

		assertEquals(1, cr.delete(ContentUris.withAppendedId(RecursiveEvent.CONTENT_URI, s), null, null));
		// Only the STATUS 2 bill of the deleted series is removed, and the STATUS 1 bill survives.
		assertEquals("paid,other,alone", column(Event.CONTENT_URI, Event.TITLE));
		// The surviving bill is detached (its RECURSIVE_ID is set to 0), while the other series'
		// bill keeps its link.
		assertEquals("0," + other + ",0", column(Event.CONTENT_URI, Event.RECURSIVE_ID));
		assertEquals("o", column(RecursiveEvent.CONTENT_URI, RecursiveEvent.TITLE));
	}
}
