package com.jalvero.android.bills.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalvero.android.bills.free.db.Event;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Bills for the tests, written and read through the app's content provider, and screen steps. */
public class TestData {

	/** Noon of today plus the given number of days. */
	public static long day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return c.getTimeInMillis();
	}

	/** Noon of the given day in the month monthsAhead from this one. */
	public static Calendar dayOf(int monthsAhead, int day) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, monthsAhead);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** The one alarm set, checked to repeat daily at hour:minute. */
	public static ShadowAlarmManager.ScheduledAlarm dailyAlarm(int hour, int minute) {
		ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm a = alarms.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(a.getTriggerAtMs());
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
		return a;
	}

	/** Inserts a bill (type 1 payable, 2 receivable; status 1 paid, 2 unpaid) and returns its id. */
	public static long bill(String title, long date, double amount, int type, int status) {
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
	public static Cursor bills(String selection, String... args) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, selection, args, Event.DEFAULT_SORT_ORDER);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Sets the date in the date picker on top and presses OK. */
	public static void pickDate(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens the screen's menu button popup and taps the entry. */
	public static void popup(Activity a, String entry) {
		a.findViewById(R.id.menu).performClick();
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView v = (TextView) lv.getAdapter().getView(i, null, lv);
			if (v.getText().toString().equals(entry))
				lv.performItemClick(v, i, i);
		}
	}

	/** The options menu as the screen builds it. */
	public static Menu optionsMenu(Activity a) {
		Menu menu = new PopupMenu(a, a.findViewById(R.id.menu)).getMenu();
		a.onCreateOptionsMenu(menu);
		return menu;
	}
}
