/*
 * Lists every category through a managed cursor on Category.CONTENT_URI, sorted by
 * Category.DEFAULT_SORT_ORDER, and shows the rows with SimpleCursorAdapterCategoryList. The back
 * button finishes the screen. The menu button is restyled as an add button and starts AddCategory
 * with no extras. A row tap starts AddCategory with that row's id, which opens the category for
 * editing.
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

import com.jalvero.android.bills.free.add.AddCategory;
import com.jalvero.android.bills.free.db.Category;

/**
 * Lists the categories. The add button and a tap on a row open AddCategory.
 */
public class CategoryList extends Activity {

	/**
	 * The category columns that every category cursor reads.
	 */
	public static final String[] PROJECTION = { "_id", Category.CATERGORY_NAME, Category.COLOR };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, this);
		title.setText(R.string.categories);

		Button back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button menu = (Button) findViewById(R.id.menu);
		menu.setBackgroundResource(R.drawable.add_button_selector);
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), AddCategory.class));
			}
		});

		// managedQuery requeries on return, so added or edited categories show.
		Cursor cursor = managedQuery(Category.CONTENT_URI, PROJECTION, null, null,
				Category.DEFAULT_SORT_ORDER);

		ListView listView = (ListView) findViewById(R.id.list);
		// Only the name is mapped to text1 here. The adapter's own bindView fills the title and
		// colour block and does not call the parent, so it does not use this mapping.
		listView.setAdapter(new SimpleCursorAdapterCategoryList(this, R.layout.list_item, cursor,
				new String[] { Category.CATERGORY_NAME }, new int[] { android.R.id.text1 }));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		// The 8 dips are multiplied by the screen density and rounded, for example 16 px at
		// density 2.0.
		listView.setDividerHeight(Utils.getDipsFromPixel(8, this.getBaseContext()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getBaseContext(), AddCategory.class);
				// The id is passed as a String such as "12", not as a long, and AddCategory reads
				// it that way.
				intent.putExtra("_id", "" + id);
				startActivity(intent);
			}
		});
	}
}
