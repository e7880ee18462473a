/*
 * Drives AddEvent from the outside: typing into fields, picking dates and categories in dialogs,
 * and reading the saved row back from the event table. The amount goes through the Calculator
 * activity, and the test hands its result back to the form with receiveResult. Helpers press
 * calculator keys by caption, tap entries of the title-bar popup and pick a category row by name.
 * Displayed amounts are compared through Preferences.getFormattedCurrency, so the checks follow
 * the app's currency format.
 */
package com.jalvero.android.bills.free.add;

import static com.jalvero.android.bills.free.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvero.android.bills.free.Preferences;
import com.jalvero.android.bills.free.R;
import com.jalvero.android.bills.free.calc.Calculator;
import com.jalvero.android.bills.free.db.Category;
import com.jalvero.android.bills.free.db.DateSerializer;
import com.jalvero.android.bills.free.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

/** AddEvent (job 2) and the calculator that fills its amount (job 3). */
@RunWith(RobolectricTestRunner.class)
public class AddEventTest {

	/** Every field of a new bill, the amount computed on the calculator, then Save. */
	@Test
	public void addsBill() {
		AddEvent a = Robolectric.buildActivity(AddEvent.class).setup().get();
		// The stored title comes back as Rent, so surrounding spaces are trimmed on save.
		type(a, R.id.event_title, " Rent ");
		// The day is set to 15 before adding a month, so add cannot clamp a day such as 31 into a
		// shorter month.
		Calendar due = Calendar.getInstance();
		due.set(Calendar.DAY_OF_MONTH, 15);
		due.add(Calendar.MONTH, 1);
		a.findViewById(R.id.event_date).performClick();
		pickDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), 15);

		a.findViewById(R.id.amount).performClick();
		// The calculator is started for a result with request code 1888, and OK returns result
		// code 1889.
		IntentForResult calc = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1888, calc.requestCode);
		Calculator c = Robolectric.buildActivity(Calculator.class, calc.intent).setup().get();
		// press splits the keys into single-character captions; 12.5 × 2 shows 25 with no trailing
		// .0.
		press(c, "12.5×2=");
		assertEquals("25", ((TextView) c.findViewById(R.id.display)).getText().toString());
		press(c, "OK");
		assertEquals(1889, shadowOf(c).getResultCode());
		shadowOf(a).receiveResult(calc.intent, 1889, shadowOf(c).getResultIntent());
		assertEquals(money(a, "25"), text(a, R.id.amount));

		a.findViewById(R.id.category_name).performClick();
		// The category picker is a dialog whose list items are cursors; Tax is chosen by its name.
		pickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), "Tax");
		assertEquals("Tax", text(a, R.id.category_name));

		((Spinner) a.findViewById(R.id.task_status)).setSelection(1);
		// The paid-date row is checked after the looper runs the status spinner's selection.
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.event_done_row).getVisibility());
		a.findViewById(R.id.event_done_date).performClick();
		Calendar paid = Calendar.getInstance();
		pickDate(paid.get(Calendar.YEAR), paid.get(Calendar.MONTH), 10);
		((Spinner) a.findViewById(R.id.type)).setSelection(1);
		((Spinner) a.findViewById(R.id.remind)).setSelection(7); // 1 week before
		((CheckBox) a.findViewById(R.id.auto_pay)).setChecked(true);
		type(a, R.id.reference_no, "R-7");
		type(a, R.id.description, "flat");
		a.findViewById(R.id.save).performClick();
		assertTrue(a.isFinishing());

		Cursor b = bills(null);
		assertEquals(1, b.getCount());
		b.moveToFirst();
		assertEquals("Rent", get(b, Event.TITLE));
		assertEquals(25.0, b.getDouble(b.getColumnIndex(Event.AMOUNT)), 0);
		// The expected date is the picked day at 00:00 as DateSerializer encodes it.
		long date = new DateSerializer(due.get(Calendar.YEAR), due.get(Calendar.MONTH), 15, 0, 0).getSerializedDate();
		assertEquals(date, b.getLong(b.getColumnIndex(Event.EVENT_DATE)));
		DateSerializer p = new DateSerializer(b.getLong(b.getColumnIndex(Event.PAID_DATE)));
		assertEquals(10, p.getDay());
		assertEquals(paid.get(Calendar.MONTH), p.getMonth());
		// Stored codes: status 1 (paid), type 2 from position 1, category 2 for Tax, remind 5 from
		// position 7, and auto-pay 1.
		assertEquals("1 2 2 5 1 R-7 flat", get(b, Event.STATUS) + " " + get(b, Event.TYPE) + " "
				+ get(b, Event.CATERGORY_ID) + " " + get(b, Event.REMIND_BEFORE) + " " + get(b, Event.IS_AUTO_PAY)
				+ " " + get(b, Event.REFERENCE_NUMBER) + " " + get(b, Event.DESCRIPTION));
		// The reminder date is saved with the bill: a week before it.
		Calendar remind = Calendar.getInstance();
		remind.setTimeInMillis(date);
		remind.add(Calendar.DATE, -7);
		assertEquals(remind.getTimeInMillis(), b.getLong(b.getColumnIndex(Event.REMINDER_DATE)));
	}

	/** Edit mode: the stored bill fills the form; Update, share, Save and new's copy, delete. */
	@Test
	public void editsSharesCopiesAndDeletesBill() {
		// Inserted directly, with remind code 3, which the form shows as "1 day before".
		ContentValues v = new ContentValues();
		v.put(Event.TITLE, "Gas");
		v.put(Event.AMOUNT, 40.5);
		v.put(Event.TYPE, 2);
		v.put(Event.STATUS, 2);
		v.put(Event.REMIND_BEFORE, 3);
		long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(Event.CONTENT_URI, v));

		// An _id extra puts the form in edit mode, so the save button reads Update.
		AddEvent a = edit(id);
		assertEquals("Gas", text(a, R.id.event_title));
		assertEquals(money(a, "40.5"), text(a, R.id.amount));
		assertEquals("Receivable", ((Spinner) a.findViewById(R.id.type)).getSelectedItem());
		assertEquals("1 day before", ((Spinner) a.findViewById(R.id.remind)).getSelectedItem());
		assertEquals("Update", text(a, R.id.save));
		menu(a, 0); // share
		// Sharing goes through a chooser; the send intent itself is its EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Gas", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Amount : " + money(a, "40.5")));
		type(a, R.id.event_title, "Gas bill");
		a.findViewById(R.id.save).performClick();
		assertTrue(a.isFinishing());
		// Update rewrites the same row rather than adding one.
		assertEquals(1, bills("title = 'Gas bill' AND amount = 40.5 AND type = 2").getCount());

		// Save and new on a stored bill turns the form into a new one: Save then adds a copy.
		a = edit(id);
		a.findViewById(R.id.saveandnew).performClick();
		assertEquals("Save", text(a, R.id.save));
		a.findViewById(R.id.save).performClick();
		// Two rows now share the title: the original and its copy.
		assertEquals(2, bills("title = 'Gas bill'").getCount());

		// Delete removes only the original, leaving the copy.
		menu(edit(id), 1); // delete
		assertEquals(0, bills("_id = " + id).getCount());
		assertEquals(1, bills(null).getCount());
	}

	/** A blank title is refused; Save and new stores the bill and opens a fresh form. */
	@Test
	public void refusesBlankTitleAndSaveAndNewOpensFreshForm() {
		AddEvent a = Robolectric.buildActivity(AddEvent.class).setup().get();
		// A title of only spaces counts as blank.
		type(a, R.id.event_title, "   ");
		a.findViewById(R.id.save).performClick();
		assertEquals("Enter a title", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(0, bills(null).getCount());

		type(a, R.id.event_title, "Phone");
		((Spinner) a.findViewById(R.id.remind)).setSelection(0);
		// Remind position 0 stores code 1 with reminder date 0. Save and new finishes this form
		// and starts another AddEvent.
		a.findViewById(R.id.saveandnew).performClick();
		assertTrue(a.isFinishing());
		assertEquals(1, bills("title = 'Phone' AND remind_before = 1 AND reminder_date = 0").getCount());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AddEvent.class.getName(), next.getComponent().getClassName());
		AddEvent fresh = Robolectric.buildActivity(AddEvent.class, next).setup().get();
		// The fresh form has no title, a zero amount, no category and no title-bar menu.
		assertEquals("", text(fresh, R.id.event_title));
		assertEquals(money(a, "0"), text(fresh, R.id.amount));
		assertEquals("No Category", text(fresh, R.id.category_name));
		assertEquals(View.GONE, fresh.findViewById(R.id.menu).getVisibility());
	}

	/**
	 * The calculator starts from the form's amount; an operator after an operator replaces it;
	 * after a division by zero OK hands back nothing and the amount stays; OK after a pending
	 * operation hands back its result. A passed amount is read in a comma locale.
	 */
	@Test
	public void calculatorRules() {
		// The amount extra is a string, and the calculator display starts from it as 40.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddEvent.class).putExtra(Event.AMOUNT, "40");
		AddEvent a = Robolectric.buildActivity(AddEvent.class, i).setup().get();
		a.findViewById(R.id.amount).performClick();
		IntentForResult calc = shadowOf(a).getNextStartedActivityForResult();
		Calculator c = Robolectric.buildActivity(Calculator.class, calc.intent).setup().get();
		TextView display = c.findViewById(R.id.display);
		assertEquals("40", display.getText().toString());
		// 40 + × 2 = is evaluated as 40 × 2 = 80.
		press(c, "+×2=");
		assertEquals("80", display.getText().toString());
		// 80 ÷ 0 shows an error text. OK then returns RESULT_CANCELED, and the form keeps 40.
		press(c, "÷0=");
		assertEquals("Cannot divide by zero", display.getText().toString());
		press(c, "OK");
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
		shadowOf(a).receiveResult(calc.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(money(a, "40"), text(a, R.id.amount));

		// OK finishes a pending operation as "=" does.
		a.findViewById(R.id.amount).performClick();
		calc = shadowOf(a).getNextStartedActivityForResult();
		c = Robolectric.buildActivity(Calculator.class, calc.intent).setup().get();
		// 100 + 20 with no "=" gives 120 once OK is pressed.
		press(c, "100+20");
		press(c, "OK");
		shadowOf(a).receiveResult(calc.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(money(a, "120"), text(a, R.id.amount));

		// A passed amount with a dot is read in a comma locale too.
		Locale locale = Locale.getDefault();
		// The default locale is restored in finally, so later tests keep it even if the check
		// fails.
		Locale.setDefault(Locale.GERMANY);
		try {
			// money formats 12.5 under the same German locale, so both sides use its decimal mark.
			a = Robolectric.buildActivity(AddEvent.class, i.putExtra(Event.AMOUNT, "12.5")).setup().get();
			assertEquals(money(a, "12.5"), text(a, R.id.amount));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * The id goes in as a string extra under "_id".
	 */
	private static AddEvent edit(long id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddEvent.class).putExtra("_id", "" + id);
		return Robolectric.buildActivity(AddEvent.class, i).setup().get();
	}

	/** Opens the title bar's menu and taps its entry at position. */
	private static void menu(AddEvent a, int position) {
		a.findViewById(R.id.menu).performClick();
		// The popup's content is a ListView, and each item's id is its position.
		ListView list = (ListView) a.popupWindowMenu.getContentView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Taps the keys on the calculator's keypad, one caption per character ("OK" whole). */
	static void press(Activity calc, String keys) {
		ViewGroup pad = calc.findViewById(R.id.keypad);
		// Only OK is pressed as a whole caption; any other string is split into one caption per
		// character. Every button with a matching caption, in any row, is clicked.
		for (String key : keys.equals("OK") ? new String[] { keys } : keys.split("")) {
			for (int r = 0; r < pad.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) pad.getChildAt(r);
				for (int k = 0; k < row.getChildCount(); k++)
					if (((Button) row.getChildAt(k)).getText().toString().equals(key))
						row.getChildAt(k).performClick();
			}
		}
	}

	/** Taps the category row with that name in the picker's list. */
	private static void pickRow(ListView list, String name) {
		// The first row whose category name matches is tapped. If none matches, an AssertionError
		// names the missing category.
		for (int i = 0; i < list.getCount(); i++) {
			Cursor row = (Cursor) list.getItemAtPosition(i);
			if (name.equals(get(row, Category.CATERGORY_NAME))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError(name);
	}

	private static String money(Activity a, String amount) {
		return Preferences.getFormattedCurrency(a, amount);
	}

	/**
	 * Reads the column as text, so numeric columns compare as strings such as "1".
	 */
	private static String get(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}
}
