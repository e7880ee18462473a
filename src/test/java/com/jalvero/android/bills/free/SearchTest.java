/*
 * Drives the Search screen through Robolectric. Three bills are stored through TestData before the
 * activity is built, so its first query already sees them. Typing a title fragment filters the
 * list. A query with no match leaves the list without an adapter and shows the empty view. Tapping
 * a result starts AddEvent with that bill's id as a string extra.
 */
package com.jalvero.android.bills.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvero.android.bills.free.add.AddEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search (job 10): bills found by a part of their title, paid or not; a tap opens the bill. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void findsBillsByTitle() {
		TestData.bill("Electricity", TestData.day(3), 50, 1, 2);
		TestData.bill("Old electric heater", TestData.day(-40), 90, 1, 1);
		long water = TestData.bill("Water", TestData.day(3), 20, 2, 2);
		Search s = Robolectric.buildActivity(Search.class).setup().get();
		ListView list = s.findViewById(R.id.list);
		View none = s.findViewById(R.id.no_event);
		EditText text = s.findViewById(R.id.search_text);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertNull(list.getAdapter());

		text.setText("ELEC");
		assertEquals(View.GONE, none.getVisibility());
		// Upper-case ELEC matches two bills: the unpaid one and the paid one dated 40 days back.
		// So the match ignores case, status and date.
		assertEquals(2, list.getCount());
		text.setText("gas");
		assertEquals(View.VISIBLE, none.getVisibility());
		assertNull(list.getAdapter());

		text.setText("wat");
		assertEquals(1, list.getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
		AddEvent bill = Robolectric.buildActivity(AddEvent.class, shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals("" + water, bill.getIntent().getStringExtra("_id"));
		assertEquals("Water", ((TextView) bill.findViewById(R.id.event_title)).getText().toString());
	}
}
