/*
 * Runs WidgetProvider against Robolectric's widget manager. The nested shadow lets the app's
 * update by provider reach widget ids the test created. Unpaid bills dated on the 15th of several
 * months are counted from the widget's text views. The test then pays one bill, broadcasts an
 * update and idles the main looper before reading the views again.
 */
package com.jalvero.android.bills.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jalvero.android.bills.free.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetProviderTest.Widgets.class)
public class WidgetProviderTest {

	/** Robolectric's widget manager with the update by provider that the app calls. */
	@Implements(AppWidgetManager.class)
	public static class Widgets extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards to the id-based update for every widget of this provider; the shadow
			// records that update per id.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}
	private final Application app = RuntimeEnvironment.getApplication();

	/** Noon of the 15th, the given months from this one. */
	private static long fifteenth(int months) {
		return TestData.dayOf(months, 15).getTimeInMillis();
	}

	private static String texts(View w) {
		String s = "";
		for (int id : new int[] { R.id.title, R.id.overdueCount, R.id.todayCount, R.id.nextSevenDaysCount, R.id.total_amount })
			s += ((TextView) w.findViewById(id)).getText() + "|";
		return s;
	}

	@Test
	public void widgetCountsUnpaidBillsOverdueThisMonthAndNextWithTheirTotal() {
		// The widget shows 2 overdue (Phone, Water), 1 this month (Rent) and 1 next month
		// (Salary). Far and the paid bill are left out, so the total is 10 + 5 + 20.25 + 30 =
		// 65.25.
		long late = TestData.bill("Phone", fifteenth(-1), 10, 1, 2);
		TestData.bill("Water", fifteenth(-3), 5, 1, 2);
		TestData.bill("Rent", fifteenth(0), 20.25, 1, 2);
		TestData.bill("Salary", fifteenth(1), 30, 2, 2);
		TestData.bill("Far", fifteenth(2), 1000, 1, 2);
		TestData.bill("Paid", fifteenth(0), 500, 1, 1);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		assertEquals("Bills Manager Free|2|1|1|$ 65.25|", texts(widgets.getViewFor(id)));

		ContentValues paid = new ContentValues();
		paid.put(Event.STATUS, 1);
		app.getContentResolver().update(ContentUris.withAppendedId(Event.CONTENT_URI, late), paid, null, null);
		app.sendBroadcast(new Intent(app, WidgetProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		shadowOf(Looper.getMainLooper()).idle();
		// Paying Phone drops the overdue count to 1 and the total by 10.
		assertEquals("Bills Manager Free|1|1|1|$ 55.25|", texts(widgets.getViewFor(id)));

		// A click on the widget's root view starts Main.
		widgets.getViewFor(id).performClick();
		assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
