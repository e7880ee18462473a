/*
 * Tests repeating bill series. AddRecursiveEvent builds a series from a start, an end and a repeat
 * choice, and the app stores one series row plus one bill for each due date; RecursiveList shows
 * the series and opens them for editing or deletion. The helpers here read the stored series and
 * its bills' due dates straight from the content provider, and idle the looper so the list has
 * caught up before its rows are counted. The shared TestData helpers pick dates in pickers and
 * open menus.
 */
package com.jalvero.android.bills.free;

import static com.jalvero.android.bills.free.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvero.android.bills.free.add.AddRecursiveEvent;
import com.jalvero.android.bills.free.calc.Calculator;
import com.jalvero.android.bills.free.db.Category;
import com.jalvero.android.bills.free.db.Event;
import com.jalvero.android.bills.free.db.RecursiveEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecursiveTest {

	/**
	 * Midnight of the given date: clear() resets every field first so no time of day from now
	 * remains, because stored due dates are compared for exact equality.
	 */
	private static long at(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day);
		return c.getTimeInMillis();
	}

	/** Taps a date field and sets the date in the picker it opens. */
	private static void pickDate(Activity a, int field, int year, int month, int day) {
		a.findViewById(field).performClick();
		TestData.pickDate(year, month, day);
	}

	private static void title(Activity a, String title) {
		((EditText) a.findViewById(R.id.event_title)).setText(title);
	}

	/** The rows the list shows, once changes in the provider have reached it. */
	private static int rows(RecursiveList a) {
		idle();
		return ((ListView) a.findViewById(R.id.list)).getAdapter().getCount();
	}

	/** Taps the first row of the list and opens the screen it starts. */
	private static AddRecursiveEvent openFirst(RecursiveList a) {
		ListView list = (ListView) a.findViewById(R.id.list);
		// The row's own id is passed so the list's handler gets the series id, and the intent it
		// starts is used to build the edit screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		return Robolectric.buildActivity(AddRecursiveEvent.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	/** The stored series, on the first. */
	private static Cursor series() {
		// Callers read column 0 as the series id; the cursor is left on the first row, or past the
		// end when there is none, where getCount still works.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RecursiveEvent.CONTENT_URI,
				RecursiveList.PROJECTION, null, null, null);
		c.moveToFirst();
		return c;
	}

	/** Due dates of the bills of a series, in order. */
	private static List<Long> dates(long seriesId) {
		// Dates come back in the order the query returns the bills.
		Cursor c = TestData.bills(Event.RECURSIVE_ID + " = ?", "" + seriesId);
		List<Long> d = new ArrayList<>();
		while (c.moveToNext())
			d.add(c.getLong(c.getColumnIndex(Event.EVENT_DATE)));
		return d;
	}

	@Test
	public void aSeriesMakesABillPerDateAndIsEditedShownAndDeleted() {
		RecursiveList list = Robolectric.buildActivity(RecursiveList.class).setup().get();
		assertEquals(0, rows(list));
		list.findViewById(R.id.menu).performClick();
		AddRecursiveEvent add = Robolectric.buildActivity(AddRecursiveEvent.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// The Bills menu item is hidden while adding and shown when editing a saved series.
		assertFalse(optionsMenu(add).findItem(R.id.menu_bills).isVisible());
		title(add, "Rent");
		pickDate(add, R.id.event_date, 2030, Calendar.JANUARY, 31);
		pickDate(add, R.id.end_date, 2030, Calendar.APRIL, 30);
		assertEquals("Every month", ((Spinner) add.findViewById(R.id.repeat)).getSelectedItem());
		add.findViewById(R.id.amount).performClick();
		Intent calc = shadowOf(add).getNextStartedActivity();
		assertEquals(Calculator.class.getName(), calc.getComponent().getClassName());
		// The calculator answers with result code 1889 and the value as a string extra, and the
		// amount field shows it with the currency symbol.
		shadowOf(add).receiveResult(calc, 1889, new Intent().putExtra("value", "750.5"));
		assertEquals("$ 750.5", ((TextView) add.findViewById(R.id.amount)).getText().toString());
		add.findViewById(R.id.save).performClick();
		assertTrue(add.isFinishing());

		assertEquals(1, rows(list));
		long id = series().getLong(0);
		// Monthly from 31 January to 30 April gives 31 Jan, 28 Feb, 31 Mar and 30 Apr: each date
		// counts from the start day and is clamped to its month's end, so February's 28 does not
		// carry into March.
		assertEquals(List.of(at(2030, 0, 31), at(2030, 1, 28), at(2030, 2, 31), at(2030, 3, 30)), dates(id));
		Cursor c = TestData.bills(null);
		assertEquals(4, c.getCount());
		while (c.moveToNext()) {
			assertEquals(750.5, c.getDouble(c.getColumnIndex(Event.AMOUNT)), 0);
			// Status 2 means every generated bill starts unpaid.
			assertEquals(2, c.getInt(c.getColumnIndex(Event.STATUS)));
		}

		// Edit: the series is replaced by a new one with its own bills.
		AddRecursiveEvent edit = openFirst(list);
		assertEquals("Rent", ((EditText) edit.findViewById(R.id.event_title)).getText().toString());
		assertEquals("31  Jan  2030", ((EditText) edit.findViewById(R.id.event_date)).getText().toString());
		pickDate(edit, R.id.end_date, 2030, Calendar.FEBRUARY, 28);
		edit.findViewById(R.id.save).performClick();
		assertTrue(edit.isFinishing());
		// There is still one series, under a new id, and its bills are only the two up to 28
		// February; the old series' four bills are gone, leaving 2 in all.
		assertEquals(1, series().getCount());
		long newId = series().getLong(0);
		assertEquals(List.of(at(2030, 0, 31), at(2030, 1, 28)), dates(newId));
		assertEquals(2, TestData.bills(null).getCount());

		edit = openFirst(list);
		assertTrue(optionsMenu(edit).findItem(R.id.menu_bills).isVisible());
		// The Bills entry opens ViewBills filtered by the new series id as a string.
		popup(edit, "Bills");
		Intent bills = shadowOf(edit).getNextStartedActivity();
		assertEquals(ViewBills.class.getName(), bills.getComponent().getClassName());
		assertEquals("" + newId, bills.getStringExtra(Event.RECURSIVE_ID));
		// Delete finishes the screen and removes the series together with all its bills.
		popup(edit, "Delete");
		assertTrue(edit.isFinishing());
		assertEquals(0, rows(list));
		assertEquals(0, TestData.bills(null).getCount());
	}

	@Test
	public void refusesAnEndBeforeTheStartAndSavesTheChosenFieldsOnEveryBill() {
		AddRecursiveEvent add = Robolectric.buildActivity(AddRecursiveEvent.class).setup().get();
		pickDate(add, R.id.event_date, 2030, Calendar.MARCH, 15);
		pickDate(add, R.id.end_date, 2030, Calendar.MARCH, 14);
		// The title is checked before the dates, so the first save without a title reports only
		// the missing title.
		add.findViewById(R.id.save).performClick();
		assertEquals("Enter a title", ShadowToast.getTextOfLatestToast());
		title(add, "Gym");
		add.findViewById(R.id.save).performClick();
		// With a title set, an end date one day before the start is refused and nothing is stored.
		assertEquals("The end date must come after the start date", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(0, series().getCount());
		assertEquals(0, TestData.bills(null).getCount());

		// Weekly, receivable, in a picked category, reminded a day before: one bill a week.
		pickDate(add, R.id.end_date, 2030, Calendar.APRIL, 12);
		((Spinner) add.findViewById(R.id.repeat)).setSelection(1);
		((Spinner) add.findViewById(R.id.type)).setSelection(1);
		((Spinner) add.findViewById(R.id.remind)).setSelection(2);
		// The category dialog's rows are searched by item id for the Tax id read from the
		// provider, so the test does not rely on Tax's position.
		add.findViewById(R.id.category_name).performClick();
		ListView cats = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.list);
		Cursor tax = RuntimeEnvironment.getApplication().getContentResolver().query(Category.CONTENT_URI,
				CategoryList.PROJECTION, Category.CATERGORY_NAME + " = 'Tax'", null, null);
		tax.moveToFirst();
		int pos = 0;
		while (cats.getAdapter().getItemId(pos) != tax.getLong(0))
			pos++;
		cats.performItemClick(null, pos, tax.getLong(0));
		assertEquals("Tax", ((EditText) add.findViewById(R.id.category_name)).getText().toString());
		add.findViewById(R.id.save).performClick();
		assertTrue(add.isFinishing());
		Cursor s = series();
		// The repeat choice at index 1 is stored as type 3 and gives weekly dates from 15 March up
		// to and including 12 April: 15, 22 and 29 March, then 5 and 12 April.
		assertEquals(3, s.getInt(s.getColumnIndex(RecursiveEvent.RECURSIVE_TYPE)));
		assertEquals(List.of(at(2030, 2, 15), at(2030, 2, 22), at(2030, 2, 29), at(2030, 3, 5), at(2030, 3, 12)),
				dates(s.getLong(0)));
		Cursor c = TestData.bills(null);
		// Every bill carries type 2 from the second type choice, the Tax id, and a reminder one
		// calendar day before its due date from remind choice 2.
		while (c.moveToNext()) {
			Calendar before = Calendar.getInstance();
			before.setTimeInMillis(c.getLong(c.getColumnIndex(Event.EVENT_DATE)));
			before.add(Calendar.DAY_OF_MONTH, -1);
			assertEquals(2, c.getInt(c.getColumnIndex(Event.TYPE)));
			assertEquals(tax.getLong(0), c.getLong(c.getColumnIndex(Event.CATERGORY_ID)));
			assertEquals(before.getTimeInMillis(), c.getLong(c.getColumnIndex(Event.REMINDER_DATE)));
		}

		// Without a repeat the end date is not checked: one bill, no series.
		add = Robolectric.buildActivity(AddRecursiveEvent.class).setup().get();
		title(add, "Once");
		pickDate(add, R.id.event_date, 2030, Calendar.MAY, 15);
		pickDate(add, R.id.end_date, 2030, Calendar.MAY, 1);
		((Spinner) add.findViewById(R.id.repeat)).setSelection(0);
		// Repeat choice 0 saves even though the end date comes before the start; the series count
		// stays at the one weekly series, and the single new bill has series id 0.
		add.findViewById(R.id.save).performClick();
		assertTrue(add.isFinishing());
		assertEquals(1, series().getCount());
		assertEquals(List.of(at(2030, 4, 15)), dates(0));
	}
}
