package com.jalvero.android.bills.free;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.jalvero.android.bills.free.db.Event;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the screens: dates of reminders and repeats, month names, colours, fonts.
 */
public class Utils {

	/** Extra with which a form starts the calculator for its amount. */
	public static final String CALC_FROM_PAYMENT = "calc_from_payment";
	/** Colour of a bill or category with none stored. */
	public static final int DEFAULT_CATEGORY_COLOR = 0xFF33B5E5;

	// Days before the bill per reminder code (index): 1 none, 2 same day, 3 one, 4 two, 6 three,
	// 7 four, 8 five, 5 a week.
	private static final int[] REMIND_DAYS = { -1, -1, 0, 1, 2, 7, 3, 4, 5 };
	// Weeks and months per repeat code (index); 1 and unknown codes repeat never.
	private static final int[] REPEAT_WEEKS = { 0, 0, 0, 1, 0, 0, 2, 3, 0, 0, 4, 5, 6, 7, 8, 0 };
	private static final int[] REPEAT_MONTHS = { 0, 0, 0, 0, 1, 12, 0, 0, 3, 6, 0, 0, 0, 0, 0, 2 };

	public static int getDipsFromPixel(int dips, Context context) {
		return Math.round(dips * context.getResources().getDisplayMetrics().density);
	}

	public static String getMonthShortName(int month, Context context) {
		return new DateFormatSymbols(Locale.US).getShortMonths()[month];
	}

	public static String getMonthAsString(int month) {
		return new DateFormatSymbols(Locale.US).getMonths()[month];
	}

	/** 12-hour time as the picker shows it: 8:05 AM, 12:00 PM, 12:30 AM. */
	public static String buildTimeString(int hour, int minute) {
		return (hour % 12 == 0 ? 12 : hour % 12) + ":" + (minute < 10 ? "0" : "") + minute
				+ (hour < 12 ? " AM" : " PM");
	}

	public static void setTitleFont(TextView title, Context context) {
		try {
			title.setTypeface(Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf"));
		} catch (RuntimeException e) {
			title.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}

	/** Whole calendar days from one date to a later one, in the default time zone. */
	public static long getDateDifference(long from, long to) {
		TimeZone tz = TimeZone.getDefault();
		long day = 24L * 60 * 60 * 1000;
		return (to + tz.getOffset(to)) / day - (from + tz.getOffset(from)) / day;
	}

	/** Count colours spread around the colour wheel. */
	public static ArrayList<Integer> getColor(int count) {
		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < count; i++)
			colors.add(Color.HSVToColor(new float[] { i * 360f / count, 0.7f, 0.9f }));
		return colors;
	}

	/** The reminder date for a reminder code; 0 for no reminder. */
	public static long calculateReminderDate(int remindBefore, long eventDate) {
		if (remindBefore < 0 || remindBefore >= REMIND_DAYS.length || REMIND_DAYS[remindBefore] < 0)
			return 0;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(eventDate);
		c.add(Calendar.DATE, -REMIND_DAYS[remindBefore]);
		return c.getTimeInMillis();
	}

	/**
	 * The date after date in a series of the repeat code. Month-based repeats keep dayOfMonth,
	 * or the month's last day where it is shorter. No repeat gives 0, which ends the series.
	 */
	public static long calculateNextPaymentDate(int recurType, long date, int dayOfMonth) {
		if (recurType < 0 || recurType >= REPEAT_WEEKS.length)
			return 0;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		if (REPEAT_WEEKS[recurType] > 0) {
			c.add(Calendar.DATE, 7 * REPEAT_WEEKS[recurType]);
		} else if (REPEAT_MONTHS[recurType] > 0) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, REPEAT_MONTHS[recurType]);
			c.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		} else {
			return 0;
		}
		return c.getTimeInMillis();
	}

	/** Marks due unpaid auto-pay bills paid, each on its own date. */
	public static void updateAutoPayEvents(Context context) {
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) + 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Event.CONTENT_URI, new String[] { "_id", Event.EVENT_DATE },
				Event.STATUS + "=? AND " + Event.IS_AUTO_PAY + "=? AND " + Event.EVENT_DATE + "<?",
				new String[] { "2", "1", "" + c.getTimeInMillis() }, null);
		while (cursor.moveToNext()) {
			ContentValues values = new ContentValues();
			values.put(Event.STATUS, 1);
			values.put(Event.PAID_DATE, cursor.getLong(1));
			resolver.update(ContentUris.withAppendedId(Event.CONTENT_URI, cursor.getLong(0)), values,
					null, null);
		}
		cursor.close();
	}
}
