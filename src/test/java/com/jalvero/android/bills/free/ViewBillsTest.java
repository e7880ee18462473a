/*
 * Opens ViewBills with different filter extras over seven seeded bills. Each screen is summed up
 * as one string: its heading, the listed titles in order, and the four totals. The bill helper
 * inserts through TestData, then writes the category and series id with an update. The added
 * counter spaces the dates a minute apart, in insertion order.
 */
package com.jalvero.android.bills.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvero.android.bills.free.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewBillsTest {

	private int added;

	/** A bill in the given category and series, a minute after the one before. */
	private void bill(String title, double amount, int type, int status, long category, long series) {
		ContentValues v = new ContentValues();
		v.put(Event.CATERGORY_ID, category);
		v.put(Event.RECURSIVE_ID, series);
		RuntimeEnvironment.getApplication().getContentResolver().update(ContentUris.withAppendedId(Event.CONTENT_URI,
				TestData.bill(title, TestData.day(0) + 60000 * added++, amount, type, status)), v, null, null);
	}

	private static ViewBills open(String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewBills.class);
		// Extras are read as consecutive name and value pairs, all strings.
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return Robolectric.buildActivity(ViewBills.class, i).setup().get();
	}

	/** The screen's title, its listed titles, then paid/unpaid payable and paid/unpaid receivable. */
	private static String shown(ViewBills v) {
		ListView list = v.findViewById(R.id.event_list);
		StringBuilder s = new StringBuilder(((TextView) v.findViewById(R.id.currentMonth)).getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(" | ").append(((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.item_title)).getText());
		for (int id : new int[] { R.id.paid_payable, R.id.unpaid_payable, R.id.paid_receivable, R.id.unpaid_receivable })
			s.append(" | ").append(((TextView) v.findViewById(id)).getText());
		return s.toString();
	}

	/**
	 * Category 1 holds Car, Home, Life, Refund and Claim; category 2 holds Income and Wage. Series
	 * 7 holds Home, Life and Income.
	 */
	private void seed() {
		bill("Car", 100, 1, 1, 1, 0);
		bill("Home", 40, 1, 2, 1, 7);
		bill("Life", 25, 1, 2, 1, 7);
		bill("Refund", 30, 2, 1, 1, 0);
		bill("Claim", 60, 2, 2, 1, 0);
		bill("Income", 900, 1, 2, 2, 7);
		bill("Wage", 800, 2, 1, 2, 0);
	}

	@Test
	public void paidBillsFromMainWithTotals() {
		seed();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.paid_bills_view).performClick();
		Intent paid = shadowOf(main).getNextStartedActivity();
		ActivityController<ViewBills> screen = Robolectric.buildActivity(ViewBills.class, paid).setup();
		// Paid bills: payable Car gives 100, and receivables Refund and Wage give 30 + 800 = 830.
		assertEquals("Paid Bills | Car | Refund | Wage | $ 100 | $ 0 | $ 830 | $ 0", shown(screen.get()));
		// Back on the screen, the list is rebuilt and the totals still count every row.
		assertEquals(shown(screen.get()), shown(screen.pause().resume().get()));
	}

	@Test
	public void filtersByCategorySeriesStatusAndType() {
		seed();
		// Category 1: paid payable 100, unpaid payable 40 + 25 = 65, paid receivable 30, unpaid
		// receivable 60.
		assertEquals("Insurance | Car | Home | Life | Refund | Claim | $ 100 | $ 65 | $ 30 | $ 60",
				shown(open(Event.CATERGORY_ID, "1")));
		// Series 7 holds three unpaid payables: 40 + 25 + 900 = 965.
		assertEquals("Recurring Bill | Home | Life | Income | $ 0 | $ 965 | $ 0 | $ 0",
				shown(open(Event.RECURSIVE_ID, "7")));
		assertEquals("Unpaid Payable Bills | Home | Life | Income | $ 0 | $ 965 | $ 0 | $ 0",
				shown(open(Event.STATUS, "2", Event.TYPE, "1")));
		assertEquals("Receivable Bills | Refund | Claim | Wage | $ 0 | $ 0 | $ 830 | $ 60",
				shown(open(Event.TYPE, "2")));
	}

	@Test
	public void unknownOrMissingFiltersCloseTheScreen() {
		// The screen finishes for a category with no row, for type 3 or status 5, and for no extra
		// at all. Status 1 alone is accepted.
		assertTrue(open(Event.CATERGORY_ID, "999").isFinishing());
		assertTrue(open(Event.TYPE, "3").isFinishing());
		assertTrue(open(Event.STATUS, "5").isFinishing());
		assertTrue(open().isFinishing());
		assertFalse(open(Event.STATUS, "1").isFinishing());
	}
}
