/*
 * Drives the main screen under Robolectric: bills are seeded through TestData, Main is built and
 * set up, and each test reads the due totals and section counts, taps rows and menu entries, and
 * checks the dialogs and intents that follow. The helpers mid, row and pick are shared by the
 * tests, and OverviewTest reuses mid. A test that expects a particular dialog first turns off the
 * notification-permission question, because otherwise that question is the latest dialog shown at
 * setup.
 */
package com.jalvero.android.bills.free;

import static com.jalvero.android.bills.free.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvero.android.bills.free.add.AddEvent;
import com.jalvero.android.bills.free.db.DateSerializer;
import com.jalvero.android.bills.free.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Application context, used to write preferences before Main is built so that they take effect
	 * during setup.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Noon of the 15th, months from this one. */
	static long mid(int months) {
		Calendar c = Calendar.getInstance();
		// Day 15 is set before adding months because every month has a 15th, so the add never
		// clamps the day and the result lies well inside the target month; minutes and seconds
		// keep the current time.
		c.set(Calendar.DAY_OF_MONTH, 15);
		c.add(Calendar.MONTH, months);
		c.set(Calendar.HOUR_OF_DAY, 12);
		return c.getTimeInMillis();
	}

	/**
	 * Finds the child of the list container whose item_title text equals title, and fails the test
	 * with the title in the message when no child matches.
	 */
	private static View row(Activity a, int list, String title) {
		android.view.ViewGroup g = a.findViewById(list);
		for (int i = 0; i < g.getChildCount(); i++)
			if (title.equals(((TextView) g.getChildAt(i).findViewById(R.id.item_title)).getText().toString()))
				return g.getChildAt(i);
		throw new AssertionError(title + " not listed");
	}

	/** Taps a bill and picks the entry of the dialog it opens; returns the entries offered. */
	private static String pick(Activity a, int list, String title, int item) {
		row(a, list, title).performClick();
		// The row click opens an item dialog, and its items are captured before the click so the
		// caller can check what was offered.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String items = Arrays.toString(shadowOf(d).getItems());
		shadowOf(d).clickOnItem(item);
		return items;
	}

	@Test
	public void mainShowsDuesAndSectionsAndActsOnBills() {
		Preferences.saveIsAskNotificationPermission(app, false);
		// As the assertions below read these calls, a fourth argument of 1 makes a bill payable
		// and 2 receivable, and a last argument of 1 marks it paid and 2 unpaid; Rent is dated
		// last month, Loan next month and the rest today.
		TestData.bill("Rent", mid(-1), 20, 1, 2);
		long power = TestData.bill("Power", TestData.day(0), 30, 1, 2);
		TestData.bill("Gift", TestData.day(0), 70, 2, 2);
		TestData.bill("Water", TestData.day(0), 5, 1, 1);
		TestData.bill("Bonus", TestData.day(0), 1000, 2, 1);
		long loan = TestData.bill("Loan", mid(1), 500, 1, 2);
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		// Due: unpaid bills dated up to today; paid bills, receivables and next month's don't
		// count as payable.
		assertEquals("Payable : $ 50", text(main, R.id.pay_due));
		// Payable 50 is Rent 20 plus Power 30, since Water is paid and Loan is next month;
		// receivable 70 is Gift alone, since Bonus is paid; total due is 70 − 50 = 20. The earlier
		// count is Rent, this month holds Power and Gift, next month holds Loan, and the paid
		// bills are Water and Bonus.
		assertEquals("Receivable : $ 70", text(main, R.id.receive_due));
		assertEquals("Total Due : $ 20", text(main, R.id.total_due));
		assertEquals("Earlier Dues - 1", text(main, R.id.prev_month_due));
		assertEquals("This Month - 2", text(main, R.id.present_month_due));
		assertEquals("Next Month - 1", text(main, R.id.next_month_due));
		assertEquals("Paid Bills - 2", text(main, R.id.paid_bills_view));

		// Sections open and close.
		View list = main.findViewById(R.id.present_month_list);
		// Sections start hidden, and each click on a section's count toggles its list.
		assertEquals(View.GONE, list.getVisibility());
		main.findViewById(R.id.present_month_due).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		main.findViewById(R.id.present_month_due).performClick();
		assertEquals(View.GONE, list.getVisibility());

		// Mark as paid: the date picker's date becomes the paid date.
		assertEquals("[Mark as Paid, Edit, Delete]", pick(main, R.id.present_month_list, "Power", 0));
		// Entry 0 opens a date picker; month 2 is March because Calendar months start at 0.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, 2, 9);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work queued on the main thread by the button finish
		// before the database and labels are read.
		shadowOf(Looper.getMainLooper()).idle();
		try (Cursor c = TestData.bills("_id = ?", "" + power)) {
			c.moveToFirst();
			assertEquals(1, c.getInt(c.getColumnIndex(Event.STATUS)));
			// The stored paid date must equal DateSerializer's value for the picked year, month
			// and day with both trailing fields 0, not Power's due date.
			assertEquals(new DateSerializer(2024, 2, 9, 0, 0).getSerializedDate(),
					c.getLong(c.getColumnIndex(Event.PAID_DATE)));
		}
		// With Power paid, payable falls to Rent's 20, total due rises to 70 − 20 = 50, this month
		// keeps only Gift and the paid count reaches 3.
		assertEquals("Payable : $ 20", text(main, R.id.pay_due));
		assertEquals("Total Due : $ 50", text(main, R.id.total_due));
		assertEquals("This Month - 1", text(main, R.id.present_month_due));
		assertEquals("Paid Bills - 3", text(main, R.id.paid_bills_view));

		// Edit opens AddEvent on the bill; delete removes it.
		pick(main, R.id.next_month_list, "Loan", 1);
		// Entry 1 is Edit, and the bill's id travels as a string extra named _id.
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(AddEvent.class.getName(), edit.getComponent().getClassName());
		assertEquals("" + loan, edit.getStringExtra("_id"));
		// Entry 2 deletes the bill with no further dialog, and the next-month count drops to 0
		// right away.
		pick(main, R.id.next_month_list, "Loan", 2);
		assertEquals(0, TestData.bills("_id = ?", "" + loan).getCount());
		assertEquals("Next Month - 0", text(main, R.id.next_month_due));

		// The paid-bills count opens ViewBills on status 1.
		main.findViewById(R.id.paid_bills_view).performClick();
		// ViewBills receives the status filter as the string "1", the same status that Mark as
		// Paid stored.
		Intent paid = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewBills.class.getName(), paid.getComponent().getClassName());
		assertEquals("1", paid.getStringExtra(Event.STATUS));
	}

	@Test
	public void dropDownMenuOpensEveryOtherScreen() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.menu).performClick();
		assertTrue(main.popupWindowMenu.isShowing());
		ListView menu = (ListView) main.popupWindowMenu.getContentView();
		ListAdapter adapter = menu.getAdapter();
		// Menu entries in adapter order; null marks the last entry, which opens the Pro store page
		// by URL instead of a screen of this app.
		Class<?>[] screens = { RecursiveList.class, ListStyle.class, CategoryList.class, Search.class,
				Statistics.class, Preferences.class, Templates.class, null };
		assertEquals(screens.length, adapter.getCount());
		for (int i = 0; i < screens.length; i++) {
			// Clicking with the adapter's own view runs the list's click listener as a tap would,
			// and each entry must start one intent, read back with getNextStartedActivity.
			menu.performItemClick(adapter.getView(i, null, menu), i, i);
			Intent started = shadowOf(main).getNextStartedActivity();
			if (screens[i] != null)
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
			else
				assertEquals(Preferences.PRO_APP_PLAY_URL, started.getDataString());
		}
		// The popup ends up closed once the entries have been picked.
		assertFalse(main.popupWindowMenu.isShowing());
	}

	@Test
	public void passwordLocksTheScreenUntilItMatches() {
		Preferences.saveIsAskNotificationPermission(app, false);
		// A saved password makes Main show a lock dialog at setup and hold back the figures, so
		// pay_due shows only its bare label until the screen is unlocked.
		Preferences.savePassword(app, "1234");
		Preferences.savePasswordHint(app, "pin");
		TestData.bill("Power", TestData.day(0), 30, 1, 2);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Dialog lock = ShadowDialog.getLatestDialog();
		assertTrue(lock.isShowing());
		assertEquals("Enter your password", ((TextView) lock.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		assertEquals("Payable", text(main, R.id.pay_due));

		// Wrong password: a new lock with the message, and the hint as a toast.
		((EditText) lock.findViewById(R.id.passwordtext)).setText("0000");
		// A wrong entry replaces the lock with a new dialog carrying the error message, and the
		// saved hint appears as a toast with the "Hint : " prefix.
		lock.findViewById(R.id.bmessageDialogYes).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(lock, again);
		assertTrue(again.isShowing());
		assertEquals("Incorrect password, try again",
				((TextView) again.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		assertEquals("Hint : pin", ShadowToast.getTextOfLatestToast());
		assertEquals("Payable", text(main, R.id.pay_due));

		((EditText) again.findViewById(R.id.passwordtext)).setText("1234");
		// The matching password closes the dialog, and only then are the amounts filled in.
		again.findViewById(R.id.bmessageDialogYes).performClick();
		assertFalse(again.isShowing());
		assertEquals("Payable : $ 30", text(main, R.id.pay_due));
	}

	@Test
	public void asksOnceForTheNotificationPermission() {
		// No preference is saved first, so setup asks about notifications.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Notifications", ((TextView) ask.findViewById(R.id.title)).getText().toString());
		// Yes closes the dialog and requests POST_NOTIFICATIONS alone.
		ask.findViewById(R.id.bmessageDialogYes).performClick();
		assertFalse(ask.isShowing());
		assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS),
				Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));

		// Pausing and resuming brings up no new dialog, so the latest dialog is still the first
		// question.
		controller.pause().resume();
		assertSame(ask, ShadowDialog.getLatestDialog());
		// After a grant under request code 100, a freshly built Main also asks nothing, so the
		// question appears only once.
		main.onRequestPermissionsResult(100, new String[] { Manifest.permission.POST_NOTIFICATIONS },
				new int[] { PackageManager.PERMISSION_GRANTED });
		Robolectric.buildActivity(Main.class).setup();
		assertSame(ask, ShadowDialog.getLatestDialog());
	}
}
