package com.jalvero.android.bills.free;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.jalvero.android.bills.free.db.Event;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Bills for the tests, written and read through the app's content provider. */
class TestData {

	/** Noon of today plus the given number of days. */
	static long day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return c.getTimeInMillis();
	}

	/** Inserts a bill (type 1 payable, 2 receivable; status 1 paid, 2 unpaid) and returns its id. */
	static long bill(String title, long date, double amount, int type, int status) {
		ContentValues v = new ContentValues();
		v.put(Event.TITLE, title);
		v.put(Event.EVENT_DATE, date);
		v.put(Event.AMOUNT, "" + amount);
		v.put(Event.TYPE, type);
		v.put(Event.STATUS, status);
		v.put(Event.REMIND_BEFORE, 1);
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Event.CONTENT_URI, v));
	}

	/** The rows of the events table that match the selection. */
	static Cursor bills(String selection, String... args) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, selection, args, Event.DEFAULT_SORT_ORDER);
	}
}
