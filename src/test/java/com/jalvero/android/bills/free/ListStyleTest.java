/*
 * Robolectric tests of the month view ListStyle. Bills are stored through TestData, and the screen
 * is then checked through its month label, rows, four total labels and row menus. The helpers read
 * titles from the adapter's cursor, tap a row and return the AlertDialog that opens, then pick a
 * menu entry by its caption. They idle the main looper so refreshes finish before anything is
 * read. In the calls to TestData.bill, the fourth argument is payable (1) or receivable (2) and
 * the fifth is paid (1) or unpaid (2), as the expected totals show.
 */
package com.jalvero.android.bills.free;

import static com.jalvero.android.bills.free.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvero.android.bills.free.add.AddEvent;
import com.jalvero.android.bills.free.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListStyleTest {

	/** Paid payable, unpaid payable, paid receivable, unpaid receivable, as shown. */
	private static String totals(ListStyle a) {
		// Joins the four totals with "|" so that one assertEquals checks them all, for example "$
		// 40.5|$ 500|$ 25|$ 2000".
		return text(a, R.id.paid_payable) + "|" + text(a, R.id.unpaid_payable) + "|"
				+ text(a, R.id.paid_receivable) + "|" + text(a, R.id.unpaid_receivable);
	}

	private static List<String> titles(ListStyle a) {
		// Titles come from the cursor rows, not from views, so rows that are off screen count too.
		ListAdapter ad = ((ListView) a.findViewById(R.id.event_list)).getAdapter();
		List<String> t = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++)
			t.add(((Cursor) ad.getItem(i)).getString(((Cursor) ad.getItem(i)).getColumnIndex(Event.TITLE)));
		return t;
	}

	/** Taps the row of the given bill and returns the entries of the row menu that opens. */
	private static AlertDialog rowMenu(ListStyle a, String title) {
		ListView list = (ListView) a.findViewById(R.id.event_list);
		// Queued work runs first so the list shows the latest month or change before it is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		int pos = titles(a).indexOf(title);
		// performItemClick needs the row's child view, whose index is the position minus the first
		// visible position, so the row must be on screen.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos,
				list.getAdapter().getItemId(pos));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> entries(AlertDialog menu) {
		List<String> t = new ArrayList<>();
		// Each dialog entry is a MenuItem, so the captions read here are the menu titles.
		ListAdapter ad = menu.getListView().getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			t.add(((MenuItem) ad.getItem(i)).getTitle().toString());
		return t;
	}

	private static void pick(AlertDialog menu, String entry) {
		// Clicks the entry by the position of its caption, then lets the action and any list
		// refresh finish.
		shadowOf(menu).clickOnItem(entries(menu).indexOf(entry));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsOneMonthWithTotalsAndItsRowMenuEditsMarksPaidAndDeletes() {
		// Rent is kept as a Calendar so that its month, year and day can be checked later.
		Calendar rent = dayOf(0, 15);
		long rentId = TestData.bill("Rent", rent.getTimeInMillis(), 500, 1, 2);
		long waterId = TestData.bill("Water", dayOf(0, 10).getTimeInMillis(), 40.5, 1, 1);
		TestData.bill("Salary", dayOf(0, 20).getTimeInMillis(), 2000, 2, 2);
		TestData.bill("Fee", dayOf(0, 21).getTimeInMillis(), 25, 2, 1);
		TestData.bill("Gym", dayOf(1, 15).getTimeInMillis(), 30, 1, 2);
		// Judging by the navigation below, Gym is one month ahead and Old one month back, so
		// neither shows on the first screen.
		TestData.bill("Old", dayOf(-1, 15).getTimeInMillis(), 7, 1, 2);

		// With no "date" extra, ListStyle opens on the current month.
		ListStyle a = Robolectric.buildActivity(ListStyle.class).setup().get();
		assertEquals(Utils.getMonthAsString(rent.get(Calendar.MONTH)) + " " + rent.get(Calendar.YEAR),
				text(a, R.id.currentMonth));
		// Rows are in date order: the 10th, 15th, 20th and 21st.
		assertEquals(List.of("Water", "Rent", "Salary", "Fee"), titles(a));
		// Water is paid payable, Rent unpaid payable, Fee paid receivable and Salary unpaid
		// receivable; whole amounts show without decimals.
		assertEquals("$ 40.5|$ 500|$ 25|$ 2000", totals(a));

		// The month left behind gives up its cursor.
		Cursor shown = ((CursorAdapter) ((ListView) a.findViewById(R.id.event_list)).getAdapter()).getCursor();
		a.findViewById(R.id.nextMonth).performClick();
		assertTrue(shown.isClosed());
		assertEquals(List.of("Gym"), titles(a));
		// Totals cover only the shown month, so Gym's 30 is the only non-zero value.
		assertEquals("$ 0|$ 30|$ 0|$ 0", totals(a));
		a.findViewById(R.id.prevMonth).performClick();
		a.findViewById(R.id.prevMonth).performClick();
		// Two steps back from next month land on last month, where only Old is.
		assertEquals(List.of("Old"), titles(a));
		a.findViewById(R.id.nextMonth).performClick();

		// A paid bill is not offered "Mark as Paid"; edit opens AddEvent on it.
		AlertDialog menu = rowMenu(a, "Water");
		// Water is already paid, so Mark as Paid is not offered.
		assertEquals(List.of("Edit", "Delete"), entries(menu));
		pick(menu, "Edit");
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(AddEvent.class.getName(), edit.getComponent().getClassName());
		// AddEvent receives the bill id as a String "_id" extra.
		assertEquals("" + waterId, edit.getStringExtra("_id"));

		// Mark as paid: the picker opens on the due date; OK stores it as the paid date.
		pick(rowMenu(a, "Rent"), "Mark as Paid");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens on Rent's due day, the 15th.
		assertEquals(15, picker.getDatePicker().getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Cursor c = TestData.bills("_id = ?", "" + rentId);
		c.moveToFirst();
		assertEquals(1, c.getInt(c.getColumnIndex(Event.STATUS)));
		// The stored paid date is the picked day at hour 0, so the expected value is the due date
		// with its hour cleared.
		rent.set(Calendar.HOUR_OF_DAY, 0);
		assertEquals(rent.getTimeInMillis(), c.getLong(c.getColumnIndex(Event.PAID_DATE)));
		// Rent moves from unpaid to paid payable: 40.5 + 500 = 540.5.
		assertEquals("$ 540.5|$ 0|$ 25|$ 2000", totals(a));

		pick(rowMenu(a, "Salary"), "Delete");
		assertEquals(List.of("Water", "Rent", "Fee"), titles(a));
		// Deleting Salary takes its 2000 out of the unpaid receivable total.
		assertEquals("$ 540.5|$ 0|$ 25|$ 0", totals(a));
		assertEquals(0, TestData.bills(Event.TITLE + " = 'Salary'").getCount());
		// Six bills were stored and only Salary was deleted, leaving 5.
		assertEquals(5, TestData.bills(null).getCount());
	}

	private static long at(int year, int month, int day, int hour, int min) {
		Calendar c = Calendar.getInstance();
		// clear() drops every field of the current time, so seconds and milliseconds stay at zero.
		c.clear();
		c.set(year, month, day, hour, min);
		return c.getTimeInMillis();
	}

	@Test
	public void monthRunsFromItsFirstMinuteToItsLastAndWrapsTheYear() {
		// The bills sit on the edges of January 2028: its first and last minute, one minute before
		// it and the first minute after it.
		TestData.bill("First", at(2028, Calendar.JANUARY, 1, 0, 0), 1, 1, 2);
		TestData.bill("Last", at(2028, Calendar.JANUARY, 31, 23, 59), 2, 2, 1);
		TestData.bill("Before", at(2027, Calendar.DECEMBER, 31, 23, 59), 4, 1, 1);
		TestData.bill("After", at(2028, Calendar.FEBRUARY, 1, 0, 0), 8, 1, 2);
		// 2028 is a leap year, so February 29 exists and belongs to February.
		TestData.bill("Leap", at(2028, Calendar.FEBRUARY, 29, 12, 0), 16, 2, 2);
		TestData.bill("March", at(2028, Calendar.MARCH, 1, 0, 0), 32, 2, 2);

		// The "date" extra is a String of milliseconds; any moment in January opens that month.
		Intent jan = new Intent().putExtra("date", "" + at(2028, Calendar.JANUARY, 15, 12, 0));
		ListStyle a = Robolectric.buildActivity(ListStyle.class, jan).setup().get();
		assertEquals("January 2028", text(a, R.id.currentMonth));
		// The side buttons show the short name of the neighbouring month, here December of the
		// year before.
		assertEquals("Dec", text(a, R.id.prevMonth));
		assertEquals(List.of("First", "Last"), titles(a));
		// First's 1 is unpaid payable and Last's 2 is paid receivable; Before and After fall
		// outside January.
		assertEquals("$ 0|$ 1|$ 2|$ 0", totals(a));

		a.findViewById(R.id.prevMonth).performClick();
		assertEquals("December 2027", text(a, R.id.currentMonth));
		// From December 2027 the next button names January, so the year wraps in both directions.
		assertEquals("Jan", text(a, R.id.nextMonth));
		assertEquals(List.of("Before"), titles(a));
		assertEquals("$ 4|$ 0|$ 0|$ 0", totals(a));

		a.findViewById(R.id.nextMonth).performClick();
		a.findViewById(R.id.nextMonth).performClick();
		assertEquals("February 2028", text(a, R.id.currentMonth));
		// February 2028 ends on the 29th, so Leap is included and March is not.
		assertEquals(List.of("After", "Leap"), titles(a));
		// After's 8 is unpaid payable and Leap's 16 is unpaid receivable.
		assertEquals("$ 0|$ 8|$ 0|$ 16", totals(a));
	}
}
