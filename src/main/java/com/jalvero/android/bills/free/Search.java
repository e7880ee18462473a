/*
 * Searches bills by title while the user types. Each text change runs search, which queries
 * Event.CONTENT_URI with a LIKE on the title. If any rows match, the list gets a
 * SimpleCursorAdapterEventList. If none match, the list's adapter is cleared and the no_event text
 * is shown instead. Both views are stored before the watcher is added, so search can use them from
 * the first keystroke.
 */
package com.jalvero.android.bills.free;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvero.android.bills.free.add.AddEvent;
import com.jalvero.android.bills.free.db.Event;

/**
 * Lists the bills whose title contains the typed text, refreshed on every change. A tap opens the
 * bill in AddEvent.
 */
public class Search extends Activity {

	/**
	 * Both are looked up once in onCreate and reused by every search call, which replaces the
	 * list's adapter each time.
	 */
	ListView listView;
	TextView noBills;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.search);
		Utils.setTitleFont(title, this);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		noBills = (TextView) findViewById(R.id.no_event);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(Search.this, AddEvent.class);
				intent.putExtra("_id", "" + id);
				startActivity(intent);
			}
		});

		((EditText) findViewById(R.id.search_text)).addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged gets the whole field, so each keystroke searches the full text:
				// typing "ga" searches "g" and then "ga".
				search(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		// Runs one empty search so the no-bills text shows before anything is typed.
		search("");
	}

	/**
	 * Empty text lists nothing. The text goes in as a selection argument of a LIKE on the title.
	 */
	void search(String text) {
		Cursor cursor = null;
		// Wrapping the text in % makes a contains match, so "gas" finds "Gas bill" and "Big gas";
		// SQLite's LIKE ignores case for ASCII letters.
		if (text.length() > 0)
			cursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, Event.TITLE + " LIKE ?",
					new String[] { "%" + text + "%" }, Event.DEFAULT_SORT_ORDER);
		// A null cursor (empty text) and a query with no rows are treated the same way.
		boolean none = cursor == null || cursor.getCount() == 0;
		noBills.setVisibility(none ? View.VISIBLE : View.GONE);
		// Clearing the adapter on no match removes the rows left from the previous search.
		listView.setAdapter(none ? null : new SimpleCursorAdapterEventList(this, R.layout.list_item, cursor,
				true, true, false, new String[] { Event.TITLE }, new int[] { android.R.id.text1 }));
	}
}
