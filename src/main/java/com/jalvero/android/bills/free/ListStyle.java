/*
 * Shows one month's bills as a list with paid and unpaid totals for that month. The screen lets
 * the user step between months, add bills, and edit, delete or mark bills paid. onCreate wires the
 * views and calls updateList, which queries the event provider for the shown month, binds the
 * rows, and fills statusMap and the four totals. The month, year and date fields are shared state:
 * onClick and the date listener change them and call updateList again. Context-menu actions change
 * the provider, then rebuild the list and broadcast a widget update; onResume reruns all of
 * onCreate.
 */
package com.jalvero.android.bills.free;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jalvero.android.bills.free.add.AddEvent;
import com.jalvero.android.bills.free.db.DateSerializer;
import com.jalvero.android.bills.free.db.Event;
import com.jalvero.android.bills.free.themes.Theme;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ListStyle extends Activity implements OnClickListener {

	private static final String tag = "ListActivity";
	Resources resources;
	Context context;
	private SimpleCursorAdapterEventList adapter;
	private TextView monthName;
	private Button nextMonth, prevMonth;
	Button addButton;
	private Calendar calendar;
	/**
	 * -1 means the month is not set yet. onCreate fills month, year and date from the current
	 * calendar only while this is -1, so a rerun from onResume keeps the month the user moved to.
	 * Months are 0-based as in Calendar, from 0 to 11.
	 */
	private int month = -1;
	private int year = -1;
	private int date = -1;
	ListView listView;
	/** The shown month's cursor, released when the list is rebuilt. */
	Cursor cur;
	AdView mAdView;
	/**
	 * Maps each listed row's _id to its status and is rebuilt by updateList. onCreateContextMenu
	 * reads it to decide whether the mark-paid item is shown.
	 */
	HashMap<Long, Integer> statusMap = new HashMap<Long, Integer>();
	/**
	 * Row id of the bill being marked paid, kept in a field because the date listener reads it
	 * only later, when the user confirms a date.
	 */
	Long eventId;

	// Switches the list to the picked month and year.
	private OnDateSetListener dateSetListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {
			year = selectedYear;
			month = monthOfYear;
			updateList();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view);

		Intent intent = getIntent();

		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// The ad view stays hidden until onAdLoaded fires. Any exception while setting up the ad
		// is printed, and the rest of the screen is still built.
		try {
			mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Defaults the intent data to the event content URI, because the context menu builds row
		// URIs by appending ids to getIntent().getData().
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}

		resources = this.getResources();
		context = this;

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, context);

		Button back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		calendar = Calendar.getInstance(Locale.getDefault());
		// True only on the first run, so later calls from onResume leave the shown month
		// untouched.
		if (month == -1) {
			// Get current month and year from calendar;
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			date = calendar.get(Calendar.DATE);
		}
		prevMonth = (Button) findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);
		monthName = (TextView) findViewById(R.id.currentMonth);
		nextMonth = (Button) findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.menu);
		addButton.setBackgroundResource(R.drawable.add_button_selector);
		addButton.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.event_list);

		// Check if we get a particular date;
		if (intent.hasExtra("date")) {
			// The extra holds a serialized date as a decimal string, which DateSerializer splits
			// into year, month and day. A non-numeric string makes parseLong throw
			// NumberFormatException.
			long serializedDate = Long.parseLong(intent.getStringExtra("date"));
			DateSerializer dateSerializer = new DateSerializer(serializedDate);
			year = dateSerializer.getYear();
			month = dateSerializer.getMonth();
			date = dateSerializer.getDay();
			// Applied once, so the month the user moves to survives a resume.
			intent.removeExtra("date");
		}

		updateList();

		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AddEvent.class);
				startActivity(intent);
			}
		});

		addButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(getBaseContext(), R.string.add_bill, Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		Theme theme = Preferences.getCalendarTheme(context);
		RelativeLayout hook = (RelativeLayout) findViewById(R.id.calendar_hook);

		FrameLayout calendarHeader = (FrameLayout) findViewById(R.id.calendar_header);

		// Without a hook, the hook view is hidden, the header gets a top margin of -4 passed
		// through Utils.getDipsFromPixel, and the header is brought in front. With a hook, the
		// hook is brought in front instead.
		if (!theme.hasHook()) {
			hook.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) calendarHeader.getLayoutParams();
			params.topMargin = Utils.getDipsFromPixel(-4, getBaseContext());
			calendarHeader.setLayoutParams(params);
			calendarHeader.bringToFront();
		} else {
			hook.setVisibility(View.VISIBLE);
			hook.bringToFront();

		}
		calendarHeader.setBackgroundResource(theme.getHeaderBackground());

		monthName.setTextColor(theme.getHeaderColor());

	}

	void updateList() {

		// Update Navigation Buttons
		if (month == 0) {
			prevMonth.setText(Utils.getMonthShortName(11, context));
		} else {
			prevMonth.setText(Utils.getMonthShortName(month - 1, context));
		}

		monthName.setText(Utils.getMonthAsString(month) + " " + year);

		if (month == 11) {
			nextMonth.setText(Utils.getMonthShortName(0, context));
		} else {
			nextMonth.setText(Utils.getMonthShortName(month + 1, context));
		}

		String[] from = new String[] { Event.TITLE };
		Calendar cal = Calendar.getInstance();
		// Day 1 is set so that getActualMaximum gives the length of the shown month, for example
		// 30 for month 3 and 28 or 29 for month 1.
		cal.set(year, month, 1);

		int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int firstDay = 1;

		DateSerializer firstDate = new DateSerializer(year, month, firstDay, 0, 0);
		DateSerializer lastDate = new DateSerializer(year, month, maxDays, 23, 59);

		// The range runs from day 1 at 00:00 to the last day at 23:59 in DateSerializer form, so
		// an event at any time in the month matches.
		String selection = Event.EVENT_DATE + " >= " + firstDate.getSerializedDate() + " AND " + Event.EVENT_DATE + " <= " + lastDate.getSerializedDate();
		String sortOrderStr = Event.DEFAULT_SORT_ORDER;
		// The old cursor is released from activity management before it is closed, so the activity
		// does not later requery a closed cursor. managedQuery then ties the new cursor to the
		// activity lifecycle.
		if (cur != null) {
			stopManagingCursor(cur);
			cur.close();
		}
		cur = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, selection, null, sortOrderStr);

		TextView noEvents = (TextView) findViewById(R.id.no_event);
		noEvents.setVisibility(View.GONE);

		SimpleCursorAdapterEventList adapter = new SimpleCursorAdapterEventList(this, // Context.
				R.layout.list_item, // Specify the row template to use.
				cur, // Pass in the cursor to bind to.
				true,
				true,
				false,
				from, // Array of cursor columns to bind to.
				new int[] {
						// Parallel array of which template objects to bind to
						// those columns.
						android.R.id.text1, android.R.id.text2 });

		listView.setAdapter(adapter);
		listView.setBackgroundColor(getResources().getColor(R.color.background_color));
		ColorDrawable div = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(div);
		listView.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// A single tap opens the same context menu as a long press, so edit, mark paid and
				// delete need only one tap.
				listView.showContextMenuForChild(view);
			}

		});

		listView.setOnCreateContextMenuListener(this);

		// Cleared first so that only rows of the month now shown stay in the map.
		statusMap.clear();
		int rows = cur.getCount();
		double paidPayable = 0;
		double unpaidPayable = 0;
		double paidReceivable = 0;
		double unPaidReceivable = 0;

		// Sum the amounts per type (1 payable, 2 receivable) and status (1 paid, 2 unpaid)
		if (rows > 0) {
			// Rows with any other type or status are counted in statusMap but left out of every
			// total. setAdapter on an attached list (not in touch mode) moves the cursor to row 0.
			cur.moveToPosition(-1);
			while (cur.moveToNext()) {
				double amount = cur.getDouble(cur.getColumnIndex(Event.AMOUNT));
				int status = cur.getInt(cur.getColumnIndex(Event.STATUS));
				int type = cur.getInt(cur.getColumnIndex(Event.TYPE));
				statusMap.put(cur.getLong(cur.getColumnIndex("_id")), status);
				if (type == 1) {
					if (status == 1) {
						paidPayable += amount;
					} else if (status == 2) {
						unpaidPayable += amount;
					}
				} else if (type == 2) {
					if (status == 1) {
						paidReceivable += amount;
					} else if (status == 2) {
						unPaidReceivable += amount;
					}
				}
			}
		}

		TextView paidPayableView = (TextView) findViewById(R.id.paid_payable);
		TextView unpaidPayableView = (TextView) findViewById(R.id.unpaid_payable);
		TextView paidReceivableView = (TextView) findViewById(R.id.paid_receivable);
		TextView unpaidReceivableView = (TextView) findViewById(R.id.unpaid_receivable);

		// Each total is turned into a string, such as "12.5" from 12.5, before
		// Preferences.getFormattedCurrency formats it. An empty month shows 0.0 in all four views.
		paidPayableView.setText(Preferences.getFormattedCurrency(context, "" + paidPayable));
		unpaidPayableView.setText(Preferences.getFormattedCurrency(context, "" + unpaidPayable));
		paidPayableView.setTextColor(getResources().getColor(R.color.payable_light));
		unpaidPayableView.setTextColor(getResources().getColor(R.color.payable_light));
		paidReceivableView.setText(Preferences.getFormattedCurrency(context, "" + paidReceivable));
		unpaidReceivableView.setText(Preferences.getFormattedCurrency(context, "" + unPaidReceivable));
		paidReceivableView.setTextColor(getResources().getColor(R.color.receivable_light));
		unpaidReceivableView.setTextColor(getResources().getColor(R.color.receivable_light));

	}

	@Override
	public void onClick(View v) {

		// Going back from month 0 gives month 11 of the previous year, and going forward from
		// month 11 (below) gives month 0 of the next year. The <= and >= tests also reset any
		// month outside 0..11 to the wrapped end.
		if (v == prevMonth) {
			if (month <= 0) {
				month = 11;
				year -= 1;
			} else {
				month -= 1;
			}
			updateList();

		}

		if (v == nextMonth) {
			if (month >= 11) {
				month = 0;
				year += 1;
			} else {
				month += 1;
			}

			updateList();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info;
		try {
			// If menuInfo is not an AdapterContextMenuInfo, no items are added.
			info = (AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		getMenuInflater().inflate(R.menu.list_context_menu, menu);

		// Builds the row URI from the intent data plus the row id and marks it
		// CATEGORY_ALTERNATIVE. addIntentOptions then adds an item for each activity that declares
		// an alternative action on that URI.
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, ListStyle.class), null, intent, 0, null);

		// Only unpaid bills can be marked as paid
		if (statusMap.containsKey(info.id)) {
			MenuItem item = menu.findItem(R.id.context_mark_paid);
			int status = statusMap.get(info.id);
			if (status == 2) {
				item.setEnabled(true);
				item.setVisible(true);
			} else {
				item.setEnabled(false);
				item.setVisible(false);
			}
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Get extra information
		AdapterContextMenuInfo info;

		try {
			info = (AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		// uri is used only by delete; edit passes the id to AddEvent as a string extra instead.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {
			case R.id.context_edit:
				Intent intent = new Intent(getBaseContext(), AddEvent.class);
				intent.putExtra("_id", "" + info.id);
				startActivity(intent);
				return true;

			case R.id.context_mark_paid:
				try {
					// An id of 0, or a row that the query no longer finds, ends the action without
					// opening a dialog.
					eventId = info.id;
					if (info.id == 0) {
						return true;
					}

					String markSelection = "_id = " + info.id;
					Cursor markCursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, markSelection, null, Event.DEFAULT_SORT_ORDER);

					if (markCursor.getCount() == 0) {
						return true;
					}

					// The dialog opens on the bill's own due date. The date picked is stored as
					// PAID_DATE at 00:00, and the status becomes 1, meaning paid.
					markCursor.moveToFirst();
					long eventDate = markCursor.getLong(markCursor.getColumnIndex(Event.EVENT_DATE));
					DateSerializer dateSerializer = new DateSerializer(eventDate);
					int year = dateSerializer.getYear();
					int month = dateSerializer.getMonth();
					int day = dateSerializer.getDay();

					OnDateSetListener dateSetListener = new OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

							DateSerializer dateSerializer = new DateSerializer(year, monthOfYear, dayOfMonth, 0, 0);
							final Uri eventUri = ContentUris.withAppendedId(Event.CONTENT_URI, eventId);
							final ContentValues values = new ContentValues();
							values.put(Event.PAID_DATE, dateSerializer.getSerializedDate());
							values.put(Event.STATUS, 1);
							getContentResolver().update(eventUri, values, null, null);
							updateList();
							updateWidget();
						}
					};
					// If creating or showing the default dialog throws, the same dialog is built
					// again with the Holo dialog theme.
					try {
						DatePickerDialog dateDialog = new DatePickerDialog(context, dateSetListener, year, month, day);
						dateDialog.setTitle(R.string.event_done_date);
						dateDialog.show();
					} catch (Exception e) {
						DatePickerDialog dateDialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Dialog, dateSetListener, year, month, day);
						dateDialog.setTitle(R.string.event_done_date);
						dateDialog.show();
					}

				} catch (Exception e) {
				}

				// Returns true even when a step above threw, because the outer catch discards the
				// exception.
				return true;

			case R.id.context_delete:

				// Deletes the row, then rebuilds the list and totals and refreshes the widgets.
				getContentResolver().delete(uri, null, null);
				updateList();
				updateWidget();
				return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reruns all of onCreate, so the list, totals and theme are reloaded after returning from
		// AddEvent. month and year keep their values because they are no longer -1.
		onCreate(null);
	}

	// Broadcasts an update to all instances of the widget.
	void updateWidget() {
		// The explicit intent reaches only WidgetProvider and carries the id of every placed
		// widget of that provider; if none is placed, an empty array is sent.
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}
}
