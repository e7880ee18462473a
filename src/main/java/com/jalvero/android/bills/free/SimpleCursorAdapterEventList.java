/*
 * Renders each bill event row of a list from a cursor of events. getView moves the cached cursor
 * to the row's position and fills in the title, the formatted amount, the paid or unpaid status,
 * the category name and colour, and a day-and-month badge; it can also show how many days away the
 * due date is. Each row's category comes from its own content-resolver query by the event's
 * category id. Unpaid rows get a click handler that opens a date picker; when a date is chosen,
 * the handler marks the event paid with that date through the content resolver. changeCursor keeps
 * the cached cursor in step with the adapter's, because getView reads the cached one directly.
 */
package com.jalvero.android.bills.free;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jalvero.android.bills.free.db.Category;
import com.jalvero.android.bills.free.db.DateSerializer;
import com.jalvero.android.bills.free.db.Event;

import java.util.Calendar;
import java.util.Locale;

/**
 * The Class SimpleCursorAdapterEventList.
 * 		extends SimpleCursorAdapter to customize the appearance of the events
 */
public class SimpleCursorAdapterEventList extends SimpleCursorAdapter {

	/**
	 * Event id parsed from the clicked status view's tag. The date listener reads this field only
	 * when a date is chosen, so it updates whichever id the latest click stored.
	 */
	Long eventId;
	Resources resources;
	boolean showDate;
	/**
	 * Selects the button look for unpaid rows in getView; otherwise unpaid rows get the plain
	 * coloured Unpaid label.
	 */
	boolean isMarkPaidButton;
	private Context context;
	/**
	 * Cached cursor that getView positions directly. changeCursor must replace it, or rows would
	 * be read from the old cursor.
	 */
	private Cursor cursor;
	boolean showDaysCount;
	/**
	 * Resolver shared by the click handler and the date listener to look up and update events.
	 */
	ContentResolver cr;
	/**
	 * Instantiates a new simple cursor adapter Event list.
	 *
	 * @param context the context
	 * @param layout the layout
	 * @param c the cursor
	 * @param showDate the show date
	 * @param isMarkPaidButton ignored; the Mark as Paid button is always off
	 * @param showDaysCount true, if Number of Days till due date of event need to be displayed
	 * @param from the from
	 * @param to the to
	 */
	public SimpleCursorAdapterEventList(Context context, int layout, Cursor c,
			boolean showDate, boolean isMarkPaidButton, boolean showDaysCount, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
		resources = context.getResources();
		this.showDate=showDate;
		this.isMarkPaidButton=false;
		this.showDaysCount=showDaysCount;
		this.cr=context.getContentResolver();
	}

	/* (non-Javadoc)
	 * @see android.widget.CursorAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 * Overriding getView to add custom design to each Event row
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row still carries text, colours and visibility from the event it last showed,
		// so the status branches below set text, colour and background on each path instead of
		// relying on layout defaults.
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
		TextView tvDueDays = (TextView) row.findViewById(R.id.due_days);
		TextView tvPaidDate = (TextView) row.findViewById(R.id.paidDate);

		// The cursor must sit on this row before any column read below; every value shown comes
		// from this one row.
		cursor.moveToPosition(position);

		// set data
		String title=cursor.getString(cursor.getColumnIndex(Event.TITLE));
		tvItemTitle.setText(title);
		double amount=cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
		// The amount is turned into text by concatenation before formatting, e.g. 12.5 becomes
		// "12.5".
		tvItemAmount.setText(Preferences.getFormattedCurrency(context, amount+""));
		int status=cursor.getInt(cursor.getColumnIndex(Event.STATUS));
		// status 2 = unpaid, 1 = paid
		if(status==2){
			String strStatus="";
			if(isMarkPaidButton){
				strStatus=resources.getString(R.string.mark_as_paid);
				int color=resources.getColor(R.color.paid);
				tvItemStatus.setTextColor(Color.WHITE);
				tvItemStatus.setText(strStatus);
				tvItemStatus.setBackgroundResource(R.drawable.paid_buton_selector);
				tvItemStatus.setTypeface(null, Typeface.BOLD);
				// The row's _id is stored as text on the status view so the click handler can
				// parse it back.
				tvItemStatus.setTag(cursor.getLong(cursor.getColumnIndex("_id"))+"");
			}else{

				strStatus=resources.getString(R.string.status_unpaid);
				int color=resources.getColor(R.color.unpaid);
				tvItemStatus.setTextColor(color);
				tvItemStatus.setText(strStatus);
				tvItemStatus.setBackgroundColor(Color.TRANSPARENT);

			}
			// Unpaid rows have no paid date, so that line is hidden and the badge height drops to
			// 50, converted by Utils.getDipsFromPixel.
			tvPaidDate.setVisibility(View.GONE);
			LayoutParams layoutParams = tvItemPriorityColor.getLayoutParams();
			layoutParams.height=Utils.getDipsFromPixel(50, context);

		}else if(status==1){
			String strStatus=resources.getString(R.string.status_paid);
			int color=resources.getColor(R.color.paid);
			tvItemStatus.setTextColor(color);
			tvItemStatus.setText(strStatus);
			tvItemStatus.setBackgroundColor(Color.TRANSPARENT);
			// PAID_DATE holds a serialized date. Its month goes to the formatter plus one, while
			// the date picker and Calendar below take it unchanged.
			DateSerializer ds = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.PAID_DATE)));
			tvPaidDate.setText(Preferences.getFormattedDate(context, ds.getYear(), ds.getMonth()+1, ds.getDay()));
			tvPaidDate.setVisibility(View.VISIBLE);
			LayoutParams layoutParams = tvItemPriorityColor.getLayoutParams();
			// The badge grows to 64 to match the taller row that now shows the paid-date line.
			layoutParams.height=Utils.getDipsFromPixel(64, context);

		}

		// Only unpaid rows (status 2) get the click handler that records a payment.
		if(status==2){
			tvItemStatus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						// A missing tag or an id of 0 ends the click without opening the dialog.
						if(v.getTag()==null) return;
						eventId=Long.parseLong(v.getTag().toString());
						if(eventId==0) return;

						String selection="_id = "+eventId;
						// Re-queries the event by id to read its due date, which preselects the
						// picker's year, month and day.
						Cursor eventCursor=cr.query(Event.CONTENT_URI, CalendarStyle.PROJECTION, selection, null, Event.DEFAULT_SORT_ORDER);

						if(eventCursor.getCount()==0) return;
						eventCursor.moveToFirst();
						DateSerializer ds=new DateSerializer(eventCursor.getLong(eventCursor.getColumnIndex(Event.EVENT_DATE)));
						int yr=ds.getYear();
						int mnt=ds.getMonth();
						int day=ds.getDay();
						OnDateSetListener dateSetListener=new OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {

								// Hour and minute are 0, so the paid date is stored at the start
								// of the chosen day. The update also sets STATUS to 1 (paid) on
								// the single-event URI.
								DateSerializer ds = new DateSerializer(year, monthOfYear, dayOfMonth, 0, 0);
								Uri uri=ContentUris.withAppendedId(Event.CONTENT_URI, eventId);
								ContentValues values=new ContentValues();
								values.put(Event.PAID_DATE, ds.getSerializedDate());
								values.put(Event.STATUS, 1);
								cr.update(uri, values, null, null);

							}
						};

						DatePickerDialog dp;
						try{
							// DatePickerDialog takes a zero-based month, so the serialized month
							// is passed without the plus one used for display.
							dp=new DatePickerDialog(context, dateSetListener, yr, mnt, day);
							dp.setTitle(R.string.event_done_date);
							dp.show();
						}catch(Exception e){
							// retry with an explicit dialog theme
							dp=new DatePickerDialog(context, android.R.style.Theme_Holo_Dialog, dateSetListener, yr, mnt, day);
							dp.setTitle(R.string.event_done_date);
							dp.show();
						}
						// The lookup cursor is closed after the dialog is shown; the dialog only
						// needs the copied year, month and day.
						if(eventCursor!=null) eventCursor.close();
					}catch(Exception e){}
				}
			});

		}

	
		// A missing category falls back to the no-category text and the default colour.
		String selection="_id="+cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID));
		Cursor categoryCursor=context.getContentResolver().query(Category.CONTENT_URI, CategoryList.PROJECTION, selection, null, Category.DEFAULT_SORT_ORDER);
		String category="";
		if(categoryCursor.getCount()>0){
			categoryCursor.moveToFirst();
			category=categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME));
			int color=categoryCursor.getInt(categoryCursor.getColumnIndex(Category.COLOR));
			// A stored colour of 0 counts as unset and gets Utils.DEFAULT_CATEGORY_COLOR.
			if(color!=0)
				tvItemPriorityColor.setBackgroundColor(color);
			else tvItemPriorityColor.setBackgroundColor(Utils.DEFAULT_CATEGORY_COLOR);
		}
		else{
			category=context.getResources().getString(R.string.no_category);
			tvItemPriorityColor.setBackgroundColor(Utils.DEFAULT_CATEGORY_COLOR);
		}
		if(categoryCursor!=null) categoryCursor.close();

		DateSerializer ds=new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE)));
		int year=ds.getYear();
		int month=ds.getMonth();
		int day=ds.getDay();
		String type="";
		// Any other type value leaves the label empty and does not set the amount colour.
		int iType=cursor.getInt(cursor.getColumnIndex(Event.TYPE));
		// type 1 = payable, 2 = receivable
		if(iType==1) {
			type=resources.getString(R.string.payable);
			tvItemAmount.setTextColor(context.getResources().getColor(R.color.payable));
		}
		else if(iType==2) {
			type=resources.getString(R.string.receivable);
			tvItemAmount.setTextColor(context.getResources().getColor(R.color.receivable));
		}
	
		// The description is category and type separated by two spaces, with a trailing space.
		String strDesc=category+"  "+type+" ";
		tvItemDesc.setText(strDesc);


		SpannableString s;
		// The day is zero-padded so the first line is always two characters, which together with
		// \r\n puts the month name at index 4.
		if(day<10)
			s = new SpannableString("0"+day+"\r\n"+Utils.getMonthShortName(month, context)+" "+year);
		else
			s = new SpannableString(day+"\r\n"+Utils.getMonthShortName(month, context)+" "+year);

		// Index 4 is where the month starts, so month and year render at half size under the
		// full-size day; e.g. day 5 gives "05" plus \r\n, four characters before the month text.
		s.setSpan(new RelativeSizeSpan(0.5f), 4, s.length(), 0);
		tvItemPriorityColor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		tvItemPriorityColor.setText(s);

		//Mark if event due date is overdue or upcoming (#days)
		if(showDaysCount){
			// Today's window runs from 00:00 to 23:59 in the default-locale calendar; a due date
			// inside it hides the counter.
			Calendar cal=Calendar.getInstance(Locale.getDefault());
			DateSerializer today=new DateSerializer(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0);
			DateSerializer endOfDay=new DateSerializer(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59);
			if((ds.getSerializedDate()>= today.getSerializedDate()) && (ds.getSerializedDate()<= endOfDay.getSerializedDate())){
				tvDueDays.setVisibility(View.GONE);
			}else if(ds.getSerializedDate()< today.getSerializedDate()){
				// Past dates count from the due date to today's start, and future ones from
				// today's start to the due date, both via Utils.getDateDifference.
				tvDueDays.setText(Utils.getDateDifference(ds.getSerializedDate(), today.getSerializedDate())+" Days ago");
				tvDueDays.setVisibility(View.VISIBLE);
				tvDueDays.setTextColor(resources.getColor(R.color.overdue_color));
				LayoutParams layoutParams = tvItemPriorityColor.getLayoutParams();
				layoutParams.height=Utils.getDipsFromPixel(64, context);
			}else if(ds.getSerializedDate()> endOfDay.getSerializedDate()){
				tvDueDays.setText(Utils.getDateDifference(today.getSerializedDate(), ds.getSerializedDate())+" Days more");
				tvDueDays.setVisibility(View.VISIBLE);
				tvDueDays.setTextColor(resources.getColor(R.color.upcoming_color));
				LayoutParams layoutParams = tvItemPriorityColor.getLayoutParams();
				layoutParams.height=Utils.getDipsFromPixel(64, context);
			}
		}
		

		row.setBackgroundResource(R.drawable.list_selector);
		// The row's tag is the event title.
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
