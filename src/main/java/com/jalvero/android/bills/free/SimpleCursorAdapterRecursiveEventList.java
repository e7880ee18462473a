/*
 * Renders each recurring event row from a cursor. getView positions the cached cursor and fills in
 * the title and formatted amount. It then queries the category by id for its name, colour and a
 * one-letter badge, and builds a description from the repeat option, the category and the payable
 * or receivable type. Repeat codes map to string resources, and the badge shows "?" when the
 * category is missing. changeCursor keeps the cached cursor in step with the adapter's, because
 * getView reads the cached field.
 */
package com.jalvero.android.bills.free;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jalvero.android.bills.free.db.Category;
import com.jalvero.android.bills.free.db.RecursiveEvent;

/**
 * The Class SimpleCursorAdapterRecursiveEventList.
 * 		extends SimpleCursorAdapter to customize the appearance of the recursive events
 */
public class SimpleCursorAdapterRecursiveEventList extends SimpleCursorAdapter {

		Resources resources;
		boolean showDate;
		private Context context;
	    /**
	     * Cached cursor positioned by getView; only changeCursor replaces it.
	     */
	    private Cursor cursor;
	    
	    /**
	     * Instantiates a new simple cursor adapter RecursiveEvent list.
	     *
	     * @param context the context
	     * @param layout the layout
	     * @param c the cursor
	     * @param from the from
	     * @param to the to
	     */
	    public SimpleCursorAdapterRecursiveEventList(Context context, int layout, Cursor c, String[] from, int[] to) {
	        super(context, layout, c, from, to);
	        this.context = context;
	        this.cursor=c;
	        resources = context.getResources();
	    }
	    
	    /* (non-Javadoc)
		 * @see android.widget.CursorAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 * Overriding getView to add custom design to each Event row
		 */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			 
	        // A recycled row keeps its old content, so the badge text and background are set on
	        // both category paths.
	        View row = convertView;
	       
	        // recycle views:
	        if (row == null) {
	            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 
	            row = inflater.inflate(R.layout.list_item, parent, false);
	        }
	 
	        // get controls:
	        TextView tvItemTitle = (TextView) row.findViewById(R.id.item_title);
	        TextView tvItemDesc = (TextView) row.findViewById(R.id.description);
	        TextView tvItemAmount = (TextView) row.findViewById(R.id.amount);
	        TextView tvItemStatus = (TextView) row.findViewById(R.id.status);
	        TextView tvItemPriorityColor = (TextView) row.findViewById(R.id.priority_color);
	       
	        // Every column read below comes from the row at this position.
	        cursor.moveToPosition(position);
	        
	        // set data
	        String title=cursor.getString(cursor.getColumnIndex(RecursiveEvent.TITLE));
	        tvItemTitle.setText(title);
	        double amount=cursor.getDouble(cursor.getColumnIndex(RecursiveEvent.AMOUNT));
	        // The amount becomes text by concatenation before currency formatting, e.g. 40.0
	        // becomes "40.0".
	        tvItemAmount.setText(Preferences.getFormattedCurrency(context, amount+""));
	 
	        // Each row runs its own category query by id, and the result cursor is closed once
	        // name and colour are read.
	        String selection="_id="+cursor.getLong(cursor.getColumnIndex(RecursiveEvent.CATERGORY_ID));
			Cursor categoryCursor=context.getContentResolver().query(Category.CONTENT_URI, CategoryList.PROJECTION, selection, null, Category.DEFAULT_SORT_ORDER);
			String category="";
			if(categoryCursor.getCount()>0){
				categoryCursor.moveToFirst();
				category=categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME));
				int color=categoryCursor.getInt(categoryCursor.getColumnIndex(Category.COLOR));
				// A stored colour of 0 counts as unset and gets Utils.DEFAULT_CATEGORY_COLOR.
				if(color!=0)	tvItemPriorityColor.setBackgroundColor(color);
				else tvItemPriorityColor.setBackgroundColor(Utils.DEFAULT_CATEGORY_COLOR);
				// The badge shows the category's first letter, and nothing for an empty name.
				if(category.length()>0)
						tvItemPriorityColor.setText(category.charAt(0)+"");
				else tvItemPriorityColor.setText("");
			}
			else{
				// A missing category gets the no-category text, the default colour and a "?"
				// badge.
				category=context.getResources().getString(R.string.no_category);
				tvItemPriorityColor.setBackgroundColor(Utils.DEFAULT_CATEGORY_COLOR);
				tvItemPriorityColor.setText("?");
			}
			// The badge text size is set after both paths, so found and missing categories render
			// alike.
			tvItemPriorityColor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			if(categoryCursor!=null) categoryCursor.close();
			
			// Repeat codes do not follow interval order, e.g. 4 is monthly and 15 is every two
			// months. A code not listed leaves the option empty, so the description then starts
			// with two spaces.
			int rType=cursor.getInt(cursor.getColumnIndex(RecursiveEvent.RECURSIVE_TYPE));
			String rOption="";
			if(rType == 1)	rOption=resources.getString(R.string.repeat_no);
			else if(rType == 3) rOption=resources.getString(R.string.repeat_weekly);
			else if(rType == 6) rOption=resources.getString(R.string.repeat_two_weeks);
			else if(rType == 7) rOption=resources.getString(R.string.repeat_three_weeks);
			else if(rType == 10) rOption=resources.getString(R.string.repeat_four_weeks);
			else if(rType == 11) rOption=resources.getString(R.string.repeat_five_weeks);
			else if(rType == 12) rOption=resources.getString(R.string.repeat_six_weeks);
			else if(rType == 13) rOption=resources.getString(R.string.repeat_seven_weeks);
			else if(rType == 14) rOption=resources.getString(R.string.repeat_eight_weeks);
			else if(rType == 4) rOption=resources.getString(R.string.repeat_monthly);
			else if(rType == 15) rOption=resources.getString(R.string.repeat_two_months);
			else if(rType == 8) rOption=resources.getString(R.string.repeat_three_months);
			else if(rType == 9) rOption=resources.getString(R.string.repeat_six_months);
			else if(rType == 5) rOption=resources.getString(R.string.repeat_yearly);

			String type="";
			// Any other type value leaves the label empty and keeps whatever amount colour the
			// view already had.
			int iType=cursor.getInt(cursor.getColumnIndex(RecursiveEvent.TYPE));
			// type 1 = payable, 2 = receivable
			if(iType==1) 
			{
				type=resources.getString(R.string.payable);
				tvItemAmount.setTextColor(context.getResources().getColor(R.color.payable));
			}
			else if(iType==2) 
			{
				type=resources.getString(R.string.receivable);
				tvItemAmount.setTextColor(context.getResources().getColor(R.color.receivable));
			}
			
			// The description runs repeat option, category, type, each separated by two spaces.
			String strDesc=rOption+"  "+category+"  "+type;
			tvItemDesc.setText(strDesc);
	        
	        row.setBackgroundResource(R.drawable.list_selector);
	        // The row's tag is the recurring event's title.
	        row.setTag(title);
	 
	        // return view
	        return row;
		}
	    
	    /**
	     * Keeps the cached cursor on the new one, since getView reads that field rather than the
	     * adapter's own cursor.
	     */
	    @Override
	    public void changeCursor(Cursor _cursor) {
	        super.changeCursor(_cursor);
	        cursor = _cursor;
	    }
}
