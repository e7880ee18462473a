/*
 * Lists the recurring bill series through a managed cursor on RecursiveEvent.CONTENT_URI, sorted
 * by RecursiveEvent.DEFAULT_SORT_ORDER, with SimpleCursorAdapterRecursiveEventList drawing the
 * rows. It reuses the shared list_layout title bar: back finishes the screen, and the menu button
 * becomes an add button that starts AddRecursiveEvent with no extras. A row tap starts
 * AddRecursiveEvent with the row's id as a String "_id" extra.
 */
package com.jalvero.android.bills.free;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvero.android.bills.free.add.AddRecursiveEvent;
import com.jalvero.android.bills.free.db.RecursiveEvent;

/**
 * Lists the recurring bill series. The add button and a tap on a row open AddRecursiveEvent.
 */
public class RecursiveList extends Activity {

	/**
	 * The recursive_events columns that the list adapter and AddRecursiveEvent read.
	 */
	public static final String[] PROJECTION =
		{ "_id",
		  RecursiveEvent.TITLE,
		  RecursiveEvent.EVENT_DATE,
		  RecursiveEvent.RECURSIVE_END_DATE,
		  RecursiveEvent.RECURSIVE_TYPE,
		  RecursiveEvent.TYPE,
		  RecursiveEvent.CATERGORY_ID,
		  RecursiveEvent.AMOUNT,
		  RecursiveEvent.DESCRIPTION,
		  RecursiveEvent.REMIND_BEFORE,
		  RecursiveEvent.IS_AUTO_PAY
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, this);
		title.setText(R.string.recurrent_bills);

		Button back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The shared layout's menu button serves as the add button: its background is swapped to
		// the add selector and it is made visible.
		Button menu = (Button) findViewById(R.id.menu);
		menu.setBackgroundResource(R.drawable.add_button_selector);
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), AddRecursiveEvent.class));
			}
		});

		// managedQuery requeries on return, so added or edited series show.
		Cursor cursor = managedQuery(RecursiveEvent.CONTENT_URI, PROJECTION, null, null,
				RecursiveEvent.DEFAULT_SORT_ORDER);

		ListView listView = (ListView) findViewById(R.id.list);
		// TITLE to text1 is the only column mapping given; what a row finally shows depends on
		// SimpleCursorAdapterRecursiveEventList.
		listView.setAdapter(new SimpleCursorAdapterRecursiveEventList(this, R.layout.list_item, cursor,
				new String[] { RecursiveEvent.TITLE }, new int[] { android.R.id.text1 }));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		// The row gap is 8 dips turned into pixels for the screen density, so at density 1.5 it is
		// 12 px.
		listView.setDividerHeight(Utils.getDipsFromPixel(8, this.getBaseContext()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getBaseContext(), AddRecursiveEvent.class);
				// The long id is turned into a String, for example "7", the same way the other
				// list screens pass ids to their forms.
				intent.putExtra("_id", "" + id);
				startActivity(intent);
			}
		});
	}
}
