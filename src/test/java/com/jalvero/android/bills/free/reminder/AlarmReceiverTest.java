/*
 * Tests the daily reminder path. Bills are inserted through Event's content URI, and AlarmReceiver
 * is run either directly or by a boot broadcast followed by the alarm it arms. The checks cover
 * the single notification's text, the status of auto-pay bills, the widget total and
 * ScheduledActivity's dialog. The main looper is idled after each trigger so that posted work has
 * run before the assertions. Reminder switches are written to default shared preferences, which
 * AlarmReceiver and ScheduledActivity both read here.
 */
package com.jalvero.android.bills.free.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.jalvero.android.bills.free.Main;
import com.jalvero.android.bills.free.R;
import com.jalvero.android.bills.free.TestData;
import com.jalvero.android.bills.free.WidgetProvider;
import com.jalvero.android.bills.free.WidgetProviderTest;
import com.jalvero.android.bills.free.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetProviderTest.Widgets.class)
public class AlarmReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = app.getSystemService(NotificationManager.class);
	/**
	 * Collects every notification the app posts, for onlyNotification to inspect.
	 */
	private final ShadowNotificationManager notes = shadowOf(manager);
	/**
	 * Records the alarms the app schedules, so the test can fire the daily one.
	 */
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	/** An unpaid bill (REMIND_BEFORE 2) that reminds today when asked, else only counts when overdue. */
	private static long bill(String title, int days, double amount, int type, boolean remindToday) {
		ContentValues v = new ContentValues();
		v.put(Event.TITLE, title);
		v.put(Event.EVENT_DATE, day(days));
		v.put(Event.AMOUNT, "" + amount);
		v.put(Event.TYPE, type);
		v.put(Event.STATUS, 2);
		v.put(Event.REMIND_BEFORE, 2);
		if (remindToday)
			v.put(Event.REMINDER_DATE, day(0));
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(Event.CONTENT_URI, v));
	}

	/**
	 * Gives noon of the day n days from today; a negative n gives a past day, so day(-5) is noon
	 * five days ago.
	 */
	private static long day(int n) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.add(Calendar.DAY_OF_MONTH, n);
		return c.getTimeInMillis();
	}

	/** An overdue auto-pay bill without a reminder. */
	private static long autoPay() {
		// The bill is due yesterday and then updated to REMIND_BEFORE 1 and IS_AUTO_PAY 1.
		long id = bill("Gym", -1, 15, 1, false);
		ContentValues v = new ContentValues();
		v.put(Event.REMIND_BEFORE, 1);
		v.put(Event.IS_AUTO_PAY, 1);
		RuntimeEnvironment.getApplication().getContentResolver().update(ContentUris.withAppendedId(Event.CONTENT_URI, id), v, null, null);
		return id;
	}

	private static int status(long id) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Event.CONTENT_URI, new String[] { Event.STATUS }, "_id=?", new String[] { "" + id }, null);
		// Assumes the row exists; a missing id makes getInt fail on an empty cursor.
		c.moveToFirst();
		int s = c.getInt(0);
		c.close();
		return s;
	}

	private String onlyNotification() {
		List<Notification> all = notes.getAllNotifications();
		assertEquals(1, all.size());
		// Exactly one notification must be posted, and its title is the app name.
		assertEquals("Bills Manager Free", all.get(0).extras.getString(Notification.EXTRA_TITLE));
		return all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** The alarm set for the saved 8:00, once a day. */
	private static ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
		return TestData.dailyAlarm(8, 0);
	}

	private void fire() {
		new AlarmReceiver().onReceive(app, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void set(int key, boolean on) {
		// commit() writes synchronously, so the next fire() sees the switch.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), on).commit();
	}

	@Test
	public void bootArmsTheDailyAlarmWhichNotifiesAutoPaysReArmsAndRefreshesTheWidget() {
		// Rent and Salary remind today, Phone and Water are overdue, and Gym is an overdue
		// auto-pay bill.
		bill("Rent", 3, 20.5, 1, true);
		bill("Salary", 3, 100, 2, true);
		bill("Phone", -5, 25, 1, false);
		bill("Water", -10, 15, 1, false);
		long gym = autoPay();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widget = widgets.createWidget(WidgetProvider.class, R.layout.widget);

		// The boot broadcast arms the daily alarm, and firing it runs the reminder.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		alarms.fireAlarm(dailyAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		// The overdue count is 2, not 3, because Gym is paid automatically rather than reported.
		assertEquals("Pay $ 20.5 to Rent\nReceive $ 100 from Salary\n \n\nYou have 2 overdue Bills", onlyNotification());
		// Gym now has status 1.
		assertEquals(1, status(gym));
		dailyAlarm();
		// The widget total is 20.5 + 100 + 25 + 15 = 160.5, which leaves out Gym's 15 now that it
		// is marked 1.
		assertEquals("$ 160.5", ((TextView) widgets.getViewFor(widget).findViewById(R.id.total_amount)).getText().toString());
	}

	@Test
	public void notificationTextFollowsTheOverdueCountAndTheReminderSwitches() {
		bill("Later", 3, 20.5, 1, false);
		fire();
		// A future bill without a reminder posts nothing.
		assertEquals(0, notes.getAllNotifications().size());

		bill("Phone", -5, 25, 1, false);
		fire();
		// One overdue bill uses the singular "bill", while two give "Bills".
		assertEquals("You have 1 overdue bill", onlyNotification());

		// The earlier notification is cleared so that onlyNotification sees only the next one.
		manager.cancelAll();
		bill("Rent", 3, 20.5, 1, true);
		set(R.string.preference_remind_overdue, false);
		fire();
		// With the overdue switch off, both the overdue line and the separator before it are gone.
		assertEquals("Pay $ 20.5 to Rent\n", onlyNotification());

		manager.cancelAll();
		set(R.string.preference_remind, false);
		long gym = autoPay();
		fire();
		// With reminders off nothing is posted, yet the auto-pay bill is still marked 1.
		assertEquals(0, notes.getAllNotifications().size());
		assertEquals(1, status(gym));
		dailyAlarm();
	}

	@Test
	public void scheduledActivityShowsTheSameSummaryAsADialog() {
		bill("Rent", 3, 20.5, 1, true);
		bill("Phone", -5, 25, 1, false);
		bill("Water", -10, 15, 1, false);
		ScheduledActivity s = Robolectric.buildActivity(ScheduledActivity.class).setup().get();
		// The text matches the notification body for the same bills.
		assertEquals("Pay $ 20.5 to Rent\n \n\nYou have 2 overdue Bills",
				((TextView) s.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		s.findViewById(R.id.bmessageDialogYes).performClick();
		// The Yes button opens Main and closes the dialog.
		assertEquals(Main.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());

		// With reminders off it closes unfilled.
		set(R.string.preference_remind, false);
		s = Robolectric.buildActivity(ScheduledActivity.class).setup().get();
		// With reminders off, the activity finishes at once and leaves the text empty.
		assertTrue(s.isFinishing());
		assertEquals("", ((TextView) s.findViewById(R.id.tvmessagedialogtext)).getText().toString());
	}
}
