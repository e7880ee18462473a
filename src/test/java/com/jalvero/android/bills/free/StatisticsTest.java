/*
 * Exercises the Statistics screen and the chart activities it starts. Bills come from TestData,
 * and categories are added afterwards by updating each row. The go helper picks a report-type
 * radio, presses Go and returns the intent Robolectric recorded. The tests inspect that intent or
 * feed it to PieChartActivity, BarChartActivity or ShowChart. Chart data travels as a string list
 * extra, where each entry is a label, a newline and a total.
 */
package com.jalvero.android.bills.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvero.android.bills.free.db.Event;
import com.jalvero.android.bills.free.stats.BarChartActivity;
import com.jalvero.android.bills.free.stats.PieChartActivity;
import com.jalvero.android.bills.free.stats.ShowChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	/** Noon of the 1st of this month plus the given months: inside the default range for 0. */
	private static long first(int months) {
		return TestData.dayOf(months, 1).getTimeInMillis();
	}

	/**
	 * TestData.bill writes no category column, so the category is set by a second update on the
	 * row's id URI.
	 */
	private static void category(long bill, int category) {
		ContentValues v = new ContentValues();
		v.put(Event.CATERGORY_ID, category);
		RuntimeEnvironment.getApplication().getContentResolver()
				.update(ContentUris.withAppendedId(Event.CONTENT_URI, bill), v, null, null);
	}

	/**
	 * The radio is clicked before Go. The method returns null when the screen started nothing, and
	 * the refusal test relies on that.
	 */
	private static Intent go(Statistics s, int radio) {
		s.findViewById(radio).performClick();
		s.findViewById(R.id.go).performClick();
		return shadowOf(s).getNextStartedActivity();
	}

	/**
	 * Renders row i through the adapter with no recycled view. It joins name, amount and percent
	 * with spaces, so a row compares as one string such as "Tax $ 30 19.9%".
	 */
	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.category_name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.category_amount)).getText() + " "
				+ ((TextView) v.findViewById(R.id.category_percent)).getText();
	}

	@Test
	public void paidPayablesPerCategoryShowAsPieThenAsBarsWhoseTapToastsTheAmount() {
		// Only paid payables count. Unpaid has status 2, Salary is receivable (type 2), and Later
		// lies 14 days into next month. Categories 1 and 2 show as Insurance and Tax.
		category(TestData.bill("Cover", first(0), 120.5, 1, 1), 1);
		category(TestData.bill("Income tax", first(0), 30, 1, 1), 2);
		TestData.bill("Unpaid", first(0), 99, 1, 2);
		TestData.bill("Salary", first(0), 500, 2, 1);
		TestData.bill("Later", first(1) + 14 * 86400000L, 7, 1, 1);
		Statistics s = Robolectric.buildActivity(Statistics.class).setup().get();

		Intent pie = go(s, R.id.payable_radio);
		assertEquals(PieChartActivity.class.getName(), pie.getComponent().getClassName());
		assertEquals("Payable", pie.getStringExtra("title"));
		// The entries are compared as sets because their order is not asserted.
		assertEquals(new HashSet<>(Arrays.asList("Insurance\n120.5", "Tax\n30.0")),
				new HashSet<>(pie.getStringArrayListExtra("chart_data")));
		PieChartActivity p = Robolectric.buildActivity(PieChartActivity.class, pie).setup().get();
		ListView list = p.findViewById(R.id.listview);
		List<String> rows = Arrays.asList(row(list, 0), row(list, 1));
		// Percentages are shares of 150.5: 120.5 / 150.5 ≈ 80.1% and 30 / 150.5 ≈ 19.9%.
		assertEquals(new HashSet<>(Arrays.asList("Insurance $ 120.5 80.1%", "Tax $ 30 19.9%")),
				new HashSet<>(rows));

		((Spinner) s.findViewById(R.id.graph)).setSelection(1);
		s.findViewById(R.id.go).performClick();
		Intent barIntent = shadowOf(s).getNextStartedActivity();
		assertEquals(BarChartActivity.class.getName(), barIntent.getComponent().getClassName());
		BarChartActivity b = Robolectric.buildActivity(BarChartActivity.class, barIntent).setup().get();
		ArrayList<String> data = barIntent.getStringArrayListExtra("chart_data");
		int tax = data.indexOf("Tax\n30.0");
		View chart = b.findViewById(R.id.chart1);
		chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 400, 300);
		// The bars are treated as equal slices of the 400-pixel width, so the Tax bar's centre is
		// (index + 0.5) × 400 / count. With two entries and Tax at index 1, that is x = 300; y =
		// 150 is mid-height.
		float x = (tax + 0.5f) * 400 / data.size();
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make one tap.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 150, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 150, 0));
		assertEquals("Tax: $ 30", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noTypeChosenAndNoDataAreRefusedWithAToast() {
		Statistics s = Robolectric.buildActivity(Statistics.class).setup().get();
		s.findViewById(R.id.go).performClick();
		assertEquals("Choose a report type", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
		for (int radio : new int[] { R.id.payable_radio, R.id.receivable_radio, R.id.payable_receivable_radio }) {
			// The toast record is cleared before each report type, so each pass checks only its
			// own message.
			ShadowToast.reset();
			assertNull(go(s, radio));
			assertEquals("No data for this period", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void allStatusesGivePayableAgainstReceivableAndMonthByMonthTotals() {
		// With status position 2 every status counts. Payables give 40 + 60 = 100, the receivable
		// Fee gives 25, and next month's 1000 falls outside the period.
		TestData.bill("Paid", first(0), 40, 1, 1);
		TestData.bill("Open", first(0), 60, 1, 2);
		TestData.bill("Fee", first(0), 25, 2, 2);
		TestData.bill("Next month", first(1), 1000, 1, 2);
		Statistics s = Robolectric.buildActivity(Statistics.class).setup().get();
		((Spinner) s.findViewById(R.id.task_status)).setSelection(2);

		Intent i = go(s, R.id.payable_receivable_radio);
		assertEquals("Payable vs Receivable", i.getStringExtra("title"));
		assertEquals(Arrays.asList("Receivable \n25.0", "Payable \n100.0"), i.getStringArrayListExtra("chart_data"));

		// The monthly lists run from January to the current month, one entry per month.
		// Calendar.MONTH is zero-based, so the list holds month + 1 entries and this month sits at
		// index month.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		String name = Utils.getMonthShortName(month, s);
		ArrayList<String> spent = go(s, R.id.monthly_expense).getStringArrayListExtra("chart_data");
		assertEquals(month + 1, spent.size());
		assertEquals(name + "\n100.0", spent.get(month));
		// January is checked for zero only when it is not the current month.
		if (month > 0)
			assertEquals("Jan\n0.0", spent.get(0));
		ArrayList<String> earned = go(s, R.id.monthly_revenue).getStringArrayListExtra("chart_data");
		assertEquals(name + "\n25.0", earned.get(month));
	}

	@Test
	public void showChartOpensWithItsTitleAndAPieAndABarTab() {
		// ShowChart is expected to build one tab per chart. Each tab is tagged and labelled with
		// its name, and its content intent carries the same chart_data.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowChart.class)
				.putStringArrayListExtra("chart_data", new ArrayList<>(Arrays.asList("Tax\n30.0")))
				.putExtra("title", "Payable");
		ShowChart c = Robolectric.buildActivity(ShowChart.class, i).setup().get();
		assertEquals("Payable", ((TextView) c.findViewById(R.id.title)).getText().toString());
		ShadowTabHost host = shadowOf(c.getTabHost());
		String[][] tabs = { { "Pie", PieChartActivity.class.getName() }, { "Bar", BarChartActivity.class.getName() } };
		for (String[] tab : tabs) {
			ShadowTabHost.ShadowTabSpec spec = shadowOf(host.getSpecByTag(tab[0]));
			assertEquals(tab[0], ((TextView) spec.getIndicatorAsView().findViewById(R.id.title)).getText().toString());
			assertEquals(tab[1], spec.getContentAsIntent().getComponent().getClassName());
			assertEquals(Arrays.asList("Tax\n30.0"), spec.getContentAsIntent().getStringArrayListExtra("chart_data"));
		}
	}
}
