/*
 * Checks the figures screen that Main opens from its total-due details: bill counts, this month's
 * and overall sums split into payable, receivable and paid, and a balance whose text colour
 * follows its sign. shown joins the fourteen figure views in a fixed order, so that one string
 * comparison covers every figure.
 */
package com.jalvero.android.bills.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

	/**
	 * Joins the texts with " | " between them and nothing after balance, the last id.
	 */
	private static String shown(Overview o) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.total_bills, R.id.payable_bills, R.id.receivable_bills,
				R.id.paid_payable_bills, R.id.paid_receivable_bills, R.id.cpayables, R.id.creceivable,
				R.id.cpaid_payables, R.id.cpaid_receivable, R.id.overall_payables, R.id.overall_receivable,
				R.id.overall_paid_payables, R.id.overall_paid_receivable, R.id.balance })
			s.append(((TextView) o.findViewById(id)).getText()).append(id == R.id.balance ? "" : " | ");
		return s.toString();
	}

	/** Bill counts; this month's payable, receivable, paid payable, paid receivable; the same overall; balance of paid. */
	@Test
	public void countsAndSumsFromMain() {
		// Power 30 is payable and unpaid, Water 5 payable and paid, and Wage 70 receivable and
		// paid, all dated today; Rent 100 is payable and paid last month, and Refund 500
		// receivable and unpaid next month.
		TestData.bill("Power", TestData.day(0), 30, 1, 2);
		TestData.bill("Water", TestData.day(0), 5, 1, 1);
		TestData.bill("Wage", TestData.day(0), 70, 2, 1);
		TestData.bill("Rent", MainTest.mid(-1), 100, 1, 1);
		TestData.bill("Refund", MainTest.mid(1), 500, 2, 2);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.total_due_details).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		Overview o = Robolectric.buildActivity(Overview.class, next).setup().get();
		// Traced: 5 bills, 3 payable, 2 receivable, 2 paid payable (Water, Rent) and 1 paid
		// receivable (Wage); this month 30 + 5 = 35 payable, 70 receivable, 5 and 70 paid; overall
		// 135 payable, 570 receivable, 105 paid payable, 70 paid receivable; balance 70 − 105 =
		// −35, in the payable colour.
		assertEquals("5 | 3 | 2 | 2 | 1 | $ 35 | $ 70 | $ 5 | $ 70 | $ 135 | $ 570 | $ 105 | $ 70 | $ -35", shown(o));
		assertEquals(o.getResources().getColor(R.color.payable), ((TextView) o.findViewById(R.id.balance)).getCurrentTextColor());
	}

	@Test
	public void balanceColourFollowsItsSign() {
		// Built without an intent on an empty database, every figure is zero and the balance takes
		// the neutral description colour.
		Overview o = Robolectric.buildActivity(Overview.class).setup().get();
		assertEquals("0 | 0 | 0 | 0 | 0 | $ 0 | $ 0 | $ 0 | $ 0 | $ 0 | $ 0 | $ 0 | $ 0 | $ 0", shown(o));
		TextView balance = o.findViewById(R.id.balance);
		assertEquals(o.getResources().getColor(R.color.main_screen_description), balance.getCurrentTextColor());
		TestData.bill("Wage", TestData.day(0), 70, 2, 1);
		// loadContent reads the database again on the same activity; one paid receivable of 70
		// makes the balance positive and gives it the receivable colour.
		o.loadContent();
		assertEquals("$ 70", balance.getText().toString());
		assertEquals(o.getResources().getColor(R.color.receivable), balance.getCurrentTextColor());
	}
}
