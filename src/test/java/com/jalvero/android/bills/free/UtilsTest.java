/*
 * Checks Utils' date arithmetic under a fixed New York default zone. The zone is set before each
 * test and restored after it, so other tests keep theirs. The at helper builds local wall-clock
 * instants from a cleared Calendar. The file also covers twelve-hour time strings and the auto-pay
 * pass, which is checked by reading status and paid date back from the event table.
 */
package com.jalvero.android.bills.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.jalvero.android.bills.free.db.Event;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date rules in New York time, where 10 March 2024 and 3 November 2024 change the clock.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private TimeZone saved;

	@Before
	public void setZone() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(saved);
	}

	private static long at(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		// clear resets every field, seconds and milliseconds included, so only the given fields
		// set the instant.
		c.clear();
		c.set(year, month, day, hour, 0);
		return c.getTimeInMillis();
	}

	// --- reminders ---

	@Test
	public void reminderCodesGiveDaysBeforeAtTheSameHourAcrossDst() {
		long bill = at(2024, Calendar.MARCH, 15, 9);
		// Each pair is a reminder code and the expected March day at 9:00 for a bill on 15 March.
		// Code 2 gives the same day, 3 the day before, 8 five days before (across the 10 March
		// change) and 5 seven days before.
		int[][] codeDay = { { 2, 15 }, { 3, 14 }, { 4, 13 }, { 6, 12 }, { 7, 11 }, { 8, 10 }, { 5, 8 } };
		for (int[] cd : codeDay)
			assertEquals("code " + cd[0], at(2024, Calendar.MARCH, cd[1], 9),
					Utils.calculateReminderDate(cd[0], bill));
		// Code 1 yields 0, meaning no reminder date.
		assertEquals(0, Utils.calculateReminderDate(1, bill));
	}

	// --- repeats ---

	@Test
	public void weekCodesKeepTheHourAcrossDst() {
		long start = at(2024, Calendar.MARCH, 5, 9);
		// Each pair is a code and the weeks ahead from 5 March at 9:00; the third argument 5 is
		// the series' day of month. Eight weeks is March day 61, which the lenient Calendar rolls
		// to 30 April, still at 9:00.
		int[][] codeWeeks = { { 3, 1 }, { 6, 2 }, { 7, 3 }, { 10, 4 }, { 11, 5 }, { 12, 6 }, { 13, 7 }, { 14, 8 } };
		for (int[] cw : codeWeeks)
			assertEquals("code " + cw[0], at(2024, Calendar.MARCH, 5 + 7 * cw[1], 9),
					Utils.calculateNextPaymentDate(cw[0], start, 5));
	}

	@Test
	public void monthCodesClampToShorterMonthsIncludingLeapFebruary() {
		// From 31 August with series day 31: code 4 adds a month, clamped to 30 September. Code 15
		// adds two months, 8 adds three to 30 November, 9 adds six to 29 February 2024, and 5 adds
		// a year.
		long start = at(2023, Calendar.AUGUST, 31, 9);
		assertEquals(at(2023, Calendar.SEPTEMBER, 30, 9), Utils.calculateNextPaymentDate(4, start, 31));
		assertEquals(at(2023, Calendar.OCTOBER, 31, 9), Utils.calculateNextPaymentDate(15, start, 31));
		assertEquals(at(2023, Calendar.NOVEMBER, 30, 9), Utils.calculateNextPaymentDate(8, start, 31));
		assertEquals(at(2024, Calendar.FEBRUARY, 29, 9), Utils.calculateNextPaymentDate(9, start, 31));
		assertEquals(at(2024, Calendar.AUGUST, 31, 9), Utils.calculateNextPaymentDate(5, start, 31));
	}

	@Test
	public void seriesReturnsToItsFirstDayAfterAShortMonth() {
		// The series day is passed each time, so after clamping to 28 February the next month
		// returns to 31 March. A yearly series from 29 February falls to the 28th for three years
		// and returns to the 29th in 2028.
		long feb = Utils.calculateNextPaymentDate(4, at(2023, Calendar.JANUARY, 31, 9), 31);
		assertEquals(at(2023, Calendar.FEBRUARY, 28, 9), feb);
		assertEquals(at(2023, Calendar.MARCH, 31, 9), Utils.calculateNextPaymentDate(4, feb, 31));

		long date = at(2024, Calendar.FEBRUARY, 29, 9);
		for (int year = 2025; year <= 2027; year++)
			assertEquals(at(year, Calendar.FEBRUARY, 28, 9),
					date = Utils.calculateNextPaymentDate(5, date, 29));
		assertEquals(at(2028, Calendar.FEBRUARY, 29, 9), Utils.calculateNextPaymentDate(5, date, 29));
	}

	@Test
	public void noRepeatEndsTheSeries() {
		// Code 1 yields no positive date, which ends the series.
		assertFalse(Utils.calculateNextPaymentDate(1, at(2024, Calendar.MAY, 1, 9), 1) > 0);
	}

	// --- day counts and times ---

	@Test
	public void dayDifferenceCountsCalendarDaysAcrossDst() {
		// Midnight 9 March to midnight 11 March is only 47 hours, and 20:00 on 2 November to
		// midnight 4 November is 29 hours. Both count 2, so calendar days are counted, not whole
		// 24-hour spans.
		assertEquals(2, Utils.getDateDifference(at(2024, Calendar.MARCH, 9, 0), at(2024, Calendar.MARCH, 11, 0)));
		assertEquals(2, Utils.getDateDifference(at(2024, Calendar.NOVEMBER, 2, 20), at(2024, Calendar.NOVEMBER, 4, 0)));
	}

	@Test
	public void twelveHourTimesAtNoonAndMidnight() {
		// Hour 0 shows as 12 AM and hour 12 as 12 PM. Minutes are zero-padded; hours are not.
		assertEquals("12:30 AM", Utils.buildTimeString(0, 30));
		assertEquals("12:00 PM", Utils.buildTimeString(12, 0));
		assertEquals("8:05 AM", Utils.buildTimeString(8, 5));
		assertEquals("11:59 PM", Utils.buildTimeString(23, 59));
	}

	// --- auto-pay ---

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Every bill starts with paid date 5, so the read-back shows whether auto-pay overwrote it.
	 */
	private long bill(int status, int autoPay, long date) {
		ContentValues v = new ContentValues();
		v.put(Event.TITLE, "bill");
		v.put(Event.STATUS, status);
		v.put(Event.IS_AUTO_PAY, autoPay);
		v.put(Event.EVENT_DATE, date);
		v.put(Event.PAID_DATE, 5L);
		return ContentUris.parseId(resolver().insert(Event.CONTENT_URI, v));
	}

	/**
	 * Returns "status/paidDate" for one id.
	 */
	private String read(long id) {
		Cursor c = resolver().query(Event.CONTENT_URI, new String[] { Event.STATUS, Event.PAID_DATE },
				"_id=?", new String[] { "" + id }, null);
		c.moveToFirst();
		String s = c.getInt(0) + "/" + c.getLong(1);
		c.close();
		return s;
	}

	@Test
	public void autoPayPaysOnlyDueUnpaidAutoPayBillsOnTheirOwnDate() {
		Calendar now = Calendar.getInstance();
		long lastWeek = now.getTimeInMillis() - 7L * 24 * 60 * 60 * 1000;
		// Tonight is one minute before midnight, still today. Tomorrow is the following midnight,
		// which the lenient Calendar builds even past month-end.
		long tonight = at(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), 23) + 59 * 60000;
		long tomorrow = at(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE) + 1, 0);
		long past = bill(2, 1, lastWeek), today = bill(2, 1, tonight), future = bill(2, 1, tomorrow);
		long manual = bill(2, 0, lastWeek), paid = bill(1, 1, lastWeek);

		Utils.updateAutoPayEvents(RuntimeEnvironment.getApplication());

		// Only unpaid auto-pay bills dated today or earlier become status 1, with the bill's own
		// date as the paid date. The future, manual and already-paid bills keep paid date 5.
		assertEquals("1/" + lastWeek, read(past));
		assertEquals("1/" + tonight, read(today));
		assertEquals("2/5", read(future));
		assertEquals("2/5", read(manual));
		assertEquals("1/5", read(paid));
	}
}
