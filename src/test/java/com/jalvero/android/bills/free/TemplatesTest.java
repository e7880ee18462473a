/*
 * Drives the template list, the AddTemplate form and the template picker inside AddEvent through
 * Robolectric. Results are read straight from the template and event tables through the content
 * resolver. Templates is rebuilt after each change so its list reflects the stored rows. Spinner
 * positions map to stored codes: type position 1 stores 2, remind position 2 stores 3, and status
 * position 1 stores 1.
 */
package com.jalvero.android.bills.free;

import static com.jalvero.android.bills.free.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvero.android.bills.free.add.AddEvent;
import com.jalvero.android.bills.free.add.AddTemplate;
import com.jalvero.android.bills.free.db.Event;
import com.jalvero.android.bills.free.db.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Templates and AddTemplate (job 9), and AddEvent filling a bill from a template. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

	/** Add a paid template from the list, edit it from its row, fill a bill from it, delete it. */
	@Test
	public void addsEditsUsesAndDeletesTemplate() {
		// The list's menu button starts AddTemplate, and the recorded intent is replayed into a
		// new activity.
		Templates t = Robolectric.buildActivity(Templates.class).setup().get();
		t.findViewById(R.id.menu).performClick();
		AddTemplate add = Robolectric.buildActivity(AddTemplate.class, shadowOf(t).getNextStartedActivity()).setup().get();
		type(add, R.id.event_title, "Internet");
		type(add, R.id.amount, "30.5");
		((Spinner) add.findViewById(R.id.type)).setSelection(1);
		((Spinner) add.findViewById(R.id.remind)).setSelection(2); // 1 day before
		((Spinner) add.findViewById(R.id.task_status)).setSelection(1); // Paid
		add.findViewById(R.id.save).performClick();
		assertTrue(add.isFinishing());
		assertEquals(1, templates("title = ? AND amount = 30.5 AND type = 2 AND remind_before = 3 AND status = 1", "Internet").getCount());

		// A fresh activity is built so its query sees the saved row.
		t = Robolectric.buildActivity(Templates.class).setup().get();
		ListView list = t.findViewById(R.id.list);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Paid", ((TextView) row.findViewById(R.id.status)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.paidDate).getVisibility());
		// Tapping a row starts AddTemplate for that template, and the form is filled from the
		// stored row.
		tap(list, 0);
		AddTemplate edit = Robolectric.buildActivity(AddTemplate.class, shadowOf(t).getNextStartedActivity()).setup().get();
		assertEquals("Internet", text(edit, R.id.event_title));
		type(edit, R.id.event_title, "Fibre");
		edit.findViewById(R.id.save).performClick();
		// Editing updates the row in place: there is still one template, now titled Fibre.
		assertEquals(1, templates("title = ? AND amount = 30.5", "Fibre").getCount());
		assertEquals(1, templates(null).getCount());

		// The picker opens as a dialog over a blank AddEvent. Choosing the row copies title, type
		// and remind code into the form, and the amount 30.5 reaches the saved bill.
		AddEvent bill = Robolectric.buildActivity(AddEvent.class).setup().get();
		bill.findViewById(R.id.template).performClick();
		// The picker's own add button shows; the form's menu button is left alone.
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.menu).getVisibility());
		assertEquals(View.GONE, bill.findViewById(R.id.menu).getVisibility());
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 0);
		assertEquals("Fibre", text(bill, R.id.event_title));
		assertEquals("Receivable", ((Spinner) bill.findViewById(R.id.type)).getSelectedItem());
		bill.findViewById(R.id.save).performClick();
		Cursor b = TestData.bills("title = ? AND type = 2 AND remind_before = 3", "Fibre");
		assertEquals(1, b.getCount());
		b.moveToFirst();
		assertEquals(30.5, b.getDouble(b.getColumnIndex(Event.AMOUNT)), 0);

		// Long-press the row: Edit and Delete only; then Delete.
		t = Robolectric.buildActivity(Templates.class).setup().get();
		list = t.findViewById(R.id.list);
		// Queued main-thread work is run first so the list has a child row for the context menu.
		idle();
		list.showContextMenuForChild(list.getChildAt(0));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		assertEquals(2, items.getCount());
		assertEquals(t.getString(R.string.menu_edit), items.getItemAtPosition(0).toString());
		// Delete is found by its caption, not its position.
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItemAtPosition(i).toString().equals(t.getString(R.string.menu_delete)))
				items.performItemClick(null, i, i);
		// The row count is checked only after the looper has run the delete.
		idle();
		assertEquals(0, templates(null).getCount());
	}

	/** AddTemplate keeps the form open on a blank title and on an empty, zero or wrong amount. */
	@Test
	public void refusesBlankTitleAndBadAmount() {
		// The amount is valid at first, so the blank title is the only fault. Then, with a valid
		// title, each bad amount is tried in turn.
		AddTemplate add = Robolectric.buildActivity(AddTemplate.class).setup().get();
		type(add, R.id.amount, "10");
		type(add, R.id.event_title, " ");
		add.findViewById(R.id.save).performClick();
		assertEquals(add.getString(R.string.no_event_title), ShadowToast.getTextOfLatestToast());
		type(add, R.id.event_title, "Water");
		for (String amount : new String[] { "", "0", "-3", "x" }) {
			ShadowToast.reset();
			type(add, R.id.amount, amount);
			add.findViewById(R.id.save).performClick();
			// The amount string is the assertion message, so a failure names the input that
			// slipped through.
			assertEquals(amount, add.getString(R.string.invalid_amount), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(add.isFinishing());
		assertEquals(0, templates(null).getCount());
	}

	/**
	 * Clicks a freshly rendered row view with the adapter's id for that position, as a touch
	 * would.
	 */
	private static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getItemIdAtPosition(position));
	}

	/**
	 * Queries the template table with the Templates projection. A null selection returns every
	 * row, which the count checks use.
	 */
	private static Cursor templates(String selection, String... args) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(Template.CONTENT_URI,
				Templates.PROJECTION, selection, args, null);
	}
}
