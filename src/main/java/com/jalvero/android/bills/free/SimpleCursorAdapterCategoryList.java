package com.jalvero.android.bills.free;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jalvero.android.bills.free.db.Category;

/**
 * Shows each category in a list_item row: its name, and its colour block with the name's first
 * letter. The bill parts of the row stay empty.
 */
public class SimpleCursorAdapterCategoryList extends SimpleCursorAdapter {

	public SimpleCursorAdapterCategoryList(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	// CursorAdapter moves the cursor to the row before calling this, so callers may move it freely.
	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME));
		if (name == null) name = "";
		((TextView) row.findViewById(R.id.item_title)).setText(name);
		TextView color = (TextView) row.findViewById(R.id.priority_color);
		int c = cursor.getInt(cursor.getColumnIndex(Category.COLOR));
		// A color of 0 counts as unset and gets the default color.
		color.setBackgroundColor(c != 0 ? c : Utils.DEFAULT_CATEGORY_COLOR);
		color.setText(name.length() > 0 ? name.charAt(0) + "" : "");
		color.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		row.setBackgroundResource(R.drawable.list_selector);
	}
}
