/*
 * Screen for creating, editing and deleting a recurring bill: onCreate fills the form from
 * defaults, from an existing recursive row named by the "_id" extra, and from optional "date" and
 * category extras, while the date pickers, the calculator result and the category and template
 * dialogs each write into the shared fields year/month/day, endYear/endMonth/endDay, amount_value
 * and categoryId. saveEvent reads those fields, checks them, expands the series into one event
 * date per repeat step up to the end date, stores one recursive row and then one event row per
 * date linked by its id, and refreshes the home screen widgets. In edit mode is_update is true, so
 * saving first deletes the old recursive row by eventId, and a popup menu offers delete and a bill
 * list for the series.
 */
package com.jalvero.android.bills.free.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jalvero.android.bills.free.CategoryList;
import com.jalvero.android.bills.free.Preferences;
import com.jalvero.android.bills.free.R;
import com.jalvero.android.bills.free.RecursiveList;
import com.jalvero.android.bills.free.SimpleCursorAdapterCategoryList;
import com.jalvero.android.bills.free.SimpleCursorAdapterEventList;
import com.jalvero.android.bills.free.Templates;
import com.jalvero.android.bills.free.Utils;
import com.jalvero.android.bills.free.ViewBills;
import com.jalvero.android.bills.free.WidgetProvider;
import com.jalvero.android.bills.free.calc.Calculator;
import com.jalvero.android.bills.free.db.Category;
import com.jalvero.android.bills.free.db.DateSerializer;
import com.jalvero.android.bills.free.db.Event;
import com.jalvero.android.bills.free.db.RecursiveEvent;
import com.jalvero.android.bills.free.db.Template;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Also acts as the click listener of the popup menu's ListView, which popupWindowMenu registers
 * with setOnItemClickListener(this); the override at the end of the class handles those clicks.
 */
public class AddRecursiveEvent extends Activity implements AdapterView.OnItemClickListener {

	EditText eventTitle, date, description, categoryName, endDate;
	TableRow doneDateRow, endDateRow, repeatRow;
	Spinner repeat, remindBefore, status, type;
	CheckBox autoPayCheckBox;
	Button save, saveAndNew, cancel, template;
	Context context;
	AdView mAdView;
	TextView amount;
	/**
	 * Set true only when the row named by the "_id" extra is found; it picks the save button's
	 * path, makes saveEvent delete the old recursive row first, and decides whether the popup menu
	 * is built. saveAndNew can clear it again.
	 */
	boolean is_update;
	/**
	 * eventId is the recursive row's id, used for delete URIs and the bills screen. categoryId
	 * stays 0 until a category comes from the stored row, an extra, the category dialog or a
	 * template.
	 */
	long eventId, categoryId = 0;
	/**
	 * Each entry has the form "label::stringResourceId"; menuAdapter splits it for display and
	 * onItemClick parses the id part back into an int.
	 */
	String[] popUpContents;
	PopupWindow popupWindowMenu;
	/**
	 * Held in fields rather than locals so the dialogs' item click listeners can scan the same
	 * cursors the lists were built from.
	 */
	Cursor allCategoriesCursor, templateCursor;

	// The Decimal separator used in values
	String decimalSeparator = "";
	// Current amount value
	double amount_value = 0;
	// A var to hold Activity Resources
	private Resources resources;

	/**
	 * Months are zero-based, as Calendar.MONTH and DatePicker report them, and are passed
	 * unchanged to DateSerializer and the picker dialogs. They are also the only source of dates
	 * in saveEvent; the text fields are display only.
	 */
	int year, month, day, endYear, endMonth, endDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_event);

		Intent intent = getIntent();

		// Initialize ad banner
		MobileAds.initialize(getBaseContext(),
				new OnInitializationCompleteListener() {

					@Override
					public void onInitializationComplete(
							InitializationStatus initializationStatus) {
					}
				});
		// Ad setup runs inside try/catch, so a failure there is only printed and the rest of the
		// form still gets built.
		try {
			// Look up the AdView as a resource and load a request.
			mAdView = (AdView) findViewById(R.id.adView);
			// The banner stays hidden until onAdLoaded shows it, and a failed load hides it again,
			// so no empty space is reserved when no ad arrives.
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

		// If no data was given in the intent (because we were started
		// as a MAIN activity), then use our default content provider.
		if (intent.getData() == null) {
			// This URI is used both for the lookup by "_id" below and, with eventId appended, for
			// every delete, so all of them act on the recursive table.
			intent.setData(RecursiveEvent.CONTENT_URI);
		}

		context = AddRecursiveEvent.this;
		resources = getResources();

		// Get the decimal separator used by the device
		decimalSeparator += (new DecimalFormatSymbols()).getDecimalSeparator();

		// Set the title of the dialog
		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.recursive_event);

		Button backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Hide the status row
		TableRow taskStatusRow = (TableRow) findViewById(R.id.status_row);
		// The status row is hidden, although the status spinner is still filled and templates
		// still set it; saveEvent ignores it and always writes status 2.
		taskStatusRow.setVisibility(View.GONE);

		// Set the label Task date to event date
		TextView eventDateLabel = (TextView) findViewById(R.id.event_date_textview);
		eventDateLabel.setText(R.string.event_date);

		eventTitle = (EditText) findViewById(R.id.event_title);
		date = (EditText) findViewById(R.id.event_date);

		doneDateRow = (TableRow) findViewById(R.id.event_done_row);
		doneDateRow.setVisibility(View.GONE);

		categoryName = (EditText) findViewById(R.id.category_name);
		// Default label until a category is picked. categoryId stays 0 in that case and 0 is what
		// gets saved.
		categoryName.setText(R.string.no_category);

		categoryName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoriesList();
			}
		});

		amount = (TextView) findViewById(R.id.amount);

		amount.setOnClickListener(new View.OnClickListener() {
			// Show the calculator to set amount
			@Override
			public void onClick(View v) {
				showCalculator();
			}
		});

		description = (EditText) findViewById(R.id.description);

		remindBefore = (Spinner) findViewById(R.id.remind);

		List<String> reminderList = new ArrayList<String>();
		// The order here fixes the spinner positions 0 to 7 that onCreate and the template handler
		// map reminder codes onto (codes 1,2,3,4,6,7,8,5). saveEvent, in contrast, finds the code
		// by comparing the label text.
		reminderList.add(resources.getString(R.string.remind_before_no_reminder));
		reminderList.add(resources.getString(R.string.remind_before_same_day));
		reminderList.add(resources.getString(R.string.remind_before_one_day));
		reminderList.add(resources.getString(R.string.remind_before_two_days));
		reminderList.add(resources.getString(R.string.remind_before_three_days));
		reminderList.add(resources.getString(R.string.remind_before_four_days));
		reminderList.add(resources.getString(R.string.remind_before_five_days));
		reminderList.add(resources.getString(R.string.remind_before_week));

		ArrayAdapter<String> remindAdapter = new ArrayAdapter<String>(
				this, R.layout.spinner_item, reminderList);
		remindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindBefore.setAdapter(remindAdapter);

		// Default to a reminder on the same day
		remindBefore.setSelection(1);

		endDate = (EditText) findViewById(R.id.end_date);
		endDateRow = (TableRow) findViewById(R.id.end_date_row);
		repeatRow = (TableRow) findViewById(R.id.repeat_row);
		endDateRow.setVisibility(View.VISIBLE);
		repeatRow.setVisibility(View.VISIBLE);

		// Get the spinner from layout xml file
		repeat = (Spinner) findViewById(R.id.repeat);

		// Fill the repeat spinner
		List<String> repeatList = new ArrayList<String>();
		// The order fixes positions 0 to 13, which the edit path maps from stored repeat codes
		// 1,3,6,7,10,11,12,13,14,4,15,8,9,5. saveEvent finds the same codes by label text, so the
		// list order and both tables must change together.
		repeatList.add(resources.getString(R.string.repeat_no));
		repeatList.add(resources.getString(R.string.repeat_weekly));
		repeatList.add(resources.getString(R.string.repeat_two_weeks));
		repeatList.add(resources.getString(R.string.repeat_three_weeks));
		repeatList.add(resources.getString(R.string.repeat_four_weeks));
		repeatList.add(resources.getString(R.string.repeat_five_weeks));
		repeatList.add(resources.getString(R.string.repeat_six_weeks));
		repeatList.add(resources.getString(R.string.repeat_seven_weeks));
		repeatList.add(resources.getString(R.string.repeat_eight_weeks));
		repeatList.add(resources.getString(R.string.repeat_monthly));
		repeatList.add(resources.getString(R.string.repeat_two_months));
		repeatList.add(resources.getString(R.string.repeat_three_months));
		repeatList.add(resources.getString(R.string.repeat_six_months));
		repeatList.add(resources.getString(R.string.repeat_yearly));

		ArrayAdapter<String> dataAdapterToRep = new ArrayAdapter<String>(this,
				R.layout.spinner_item, repeatList);
		dataAdapterToRep.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repeat.setAdapter(dataAdapterToRep);

		repeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Position 0 is "no repeat", where the end date has no effect, since saveEvent
				// neither validates it nor loops for code 1, so its row is hidden.
				if (position == 0) {
					endDateRow.setVisibility(View.GONE);
				} else {
					endDateRow.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		// Position 9 is the monthly entry, so a new event defaults to monthly. The selection also
		// triggers the listener above, which keeps the end date row visible.
		repeat.setSelection(9);

		save = (Button) findViewById(R.id.save);
		saveAndNew = (Button) findViewById(R.id.saveandnew);
		cancel = (Button) findViewById(R.id.cancel);
		template = (Button) findViewById(R.id.template);

		// Get the current year, month and day
		Calendar calendar = Calendar.getInstance();

		// Store these values in class members to be used later
		year = calendar.get(Calendar.YEAR);
		// Zero-based month, so January is 0; updateDate turns it into a name through
		// Utils.getMonthShortName.
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		// Store these values in class members to be used later
		endYear = year;
		// The end date starts equal to the start date. If a monthly series is saved with it
		// unchanged, the first next date already lies past the end, so only one event row is
		// written.
		endMonth = month;
		endDay = day;

		status = (Spinner) findViewById(R.id.task_status);

		// Fill the status spinner
		List<String> statusList = new ArrayList<String>();
		statusList.add(resources.getString(R.string.status_unpaid));
		statusList.add(resources.getString(R.string.status_paid));
		ArrayAdapter<String> dataAdapterForTaskStatus = new ArrayAdapter<String>(
				this, R.layout.spinner_item, statusList);
		dataAdapterForTaskStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		status.setAdapter(dataAdapterForTaskStatus);

		status.setSelection(0);

		type = (Spinner) findViewById(R.id.type);

		// Fill the type spinner
		List<String> eventTypes = new ArrayList<String>();
		eventTypes.add(resources.getString(R.string.payable));
		eventTypes.add(resources.getString(R.string.receivable));

		ArrayAdapter<String> dataAdapterForEventTypeColor = new ArrayAdapter<String>(
				this, R.layout.spinner_item, eventTypes) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {

				View mView = super.getDropDownView(position, convertView,
						parent);
				// The cast relies on simple_spinner_dropdown_item producing a CheckedTextView; the
				// null check below passes through any view the superclass did not provide.
				CheckedTextView mTextView = (CheckedTextView) mView;

				if (mTextView != null) {
					// Set the color of the text in the item dependent on the
					// type
					if (position == 0) {
						// Position 0 is payable and position 1 receivable, matching the order of
						// eventTypes, so each dropdown row is tinted with its type's color.
						mTextView.setTextColor(resources
								.getColor(R.color.payable));
					} else if (position == 1) {
						mTextView.setTextColor(resources
								.getColor(R.color.receivable));
					}
					return mTextView;

				} else {
					return mView;
				}

			}

		};
		dataAdapterForEventTypeColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(dataAdapterForEventTypeColor);

		type.setSelection(0);

		autoPayCheckBox = (CheckBox) findViewById(R.id.auto_pay);

		String where;
		Cursor cursor;

		// Check to see if an _id has been passed in
		if (intent.hasExtra("_id")) { // We have been called with an _Id

			where = "_id = ?";
			// The passed id is bound as a selection argument. managedQuery ties the cursor's
			// lifetime to this activity, so it is not closed here.
			cursor = managedQuery(getIntent().getData(),
					RecursiveList.PROJECTION, where,
					new String[] { getIntent().getStringExtra("_id") },
					Event.DEFAULT_SORT_ORDER);
			// When no row matches, the form stays in new mode with its defaults and is_update
			// remains false.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Set the title and flag we are updating
				is_update = true;
				eventId = cursor.getLong(cursor
						.getColumnIndex("_id"));
				
				eventTitle.setText(cursor.getString(cursor.getColumnIndex(RecursiveEvent.TITLE)));
				
				// Get the recursive end date from the Cursor
				DateSerializer end_date = new DateSerializer(
						cursor.getLong(cursor.getColumnIndex(RecursiveEvent.RECURSIVE_END_DATE)));
				// Set the view's values to the event's values
				endYear = end_date.getYear();
				// Stored end date split back into the zero-based fields the end date picker and
				// updateEndDate use.
				endMonth = end_date.getMonth();
				endDay = end_date.getDay();
				// Get the recursive type from the Cursor
				int rt = cursor.getInt(cursor.getColumnIndex(RecursiveEvent.RECURSIVE_TYPE));
				// Set the recursive type in spinner
				if (rt == 1) {
					// Inverse of the repeat code table in saveEvent, for example code 4 gives
					// position 9 (monthly) and code 5 gives 13 (yearly). An unknown code keeps the
					// default position 9, and code 1 hides the end date row through the listener.
					repeat.setSelection(0);
				} else if (rt == 3) {
					repeat.setSelection(1);
				} else if (rt == 6) {
					repeat.setSelection(2);
				} else if (rt == 7) {
					repeat.setSelection(3);
				} else if (rt == 10) {
					repeat.setSelection(4);
				} else if (rt == 11) {
					repeat.setSelection(5);
				} else if (rt == 12) {
					repeat.setSelection(6);
				} else if (rt == 13) {
					repeat.setSelection(7);
				} else if (rt == 14) {
					repeat.setSelection(8);
				}else if (rt == 4) {
					repeat.setSelection(9);
				} else if (rt == 15) {
					repeat.setSelection(10);
				} else if (rt == 8) {
					repeat.setSelection(11);
				} else if (rt == 9) {
					repeat.setSelection(12);
				} else if (rt == 5) {
					repeat.setSelection(13);
				}

				// Get the event date from the Cursor
				DateSerializer date_serial = new DateSerializer(
						cursor.getLong(cursor.getColumnIndex(RecursiveEvent.EVENT_DATE)));
				// The stored start date replaces today's date. A "date" extra handled further down
				// can still override it.
				year = date_serial.getYear();
				month = date_serial.getMonth();
				day = date_serial.getDay();

				int event_type = cursor.getInt(cursor.getColumnIndex(RecursiveEvent.TYPE));
				// Type code 1 is payable and 2 receivable; any other value falls back to payable.
				if (event_type == 1) {
					type.setSelection(0);
				} else if (event_type == 2) {
					type.setSelection(1);
				} else {
					type.setSelection(0);
				}

				// The category name is looked up by the stored id. If no category row matches, the
				// label stays "no category" while categoryId keeps the stored value.
				categoryId = cursor.getLong(cursor
						.getColumnIndex(RecursiveEvent.CATERGORY_ID));
				where = "_id=" + categoryId;
				Cursor categoryCursor = managedQuery(Category.CONTENT_URI,
						CategoryList.PROJECTION, where, null,
						Category.DEFAULT_SORT_ORDER);
				if (categoryCursor.getCount() > 0) {
					categoryCursor.moveToFirst();
					categoryName.setText(categoryCursor.getString(categoryCursor
							.getColumnIndex(Category.CATERGORY_NAME)));
				}

				// Only the number is kept here; it is formatted into the amount view near the end
				// of onCreate, after all prefill sources have run.
				amount_value = cursor.getDouble(cursor
						.getColumnIndex(RecursiveEvent.AMOUNT));

				// Set the notes
				description.setText(cursor.getString(cursor.getColumnIndex(RecursiveEvent.DESCRIPTION)));

				// Set the reminder of the event
				int remind_before = cursor.getInt(cursor.getColumnIndex(RecursiveEvent.REMIND_BEFORE));
				// Inverse of the reminder code table in saveEvent, for example code 5 gives
				// position 7 (one week). Unknown codes keep the default position 1.
				if (remind_before == 1) {
					remindBefore.setSelection(0);
				} else if (remind_before == 2) {
					remindBefore.setSelection(1);
				} else if (remind_before == 3) {
					remindBefore.setSelection(2);
				} else if (remind_before == 4) {
					remindBefore.setSelection(3);
				} else if (remind_before == 6) {
					remindBefore.setSelection(4);
				} else if (remind_before == 7) {
					remindBefore.setSelection(5);
				} else if (remind_before == 8) {
					remindBefore.setSelection(6);
				} else if (remind_before == 5) {
					remindBefore.setSelection(7);
				}

				int is_auto_pay = cursor.getInt(cursor
						.getColumnIndex(RecursiveEvent.IS_AUTO_PAY));
				// Only code 1 checks the box; any other value leaves it at its unchecked default.
				if (is_auto_pay == 1) {
					autoPayCheckBox.setChecked(true);
				}

				// The button label shows update, but the click still goes through saveEvent via
				// updateEvent.
				save.setText(resources.getString(R.string.update));
			}
		}

		// If we were sent a date then set the event date
		if (intent.hasExtra("date")) {
			// The extra carries a serialized DateSerializer value as a decimal string.
			// Long.parseLong throws if the text is not a number, and because this runs after the
			// edit lookup, it overrides a loaded event date.
			long timedate = Long.parseLong(intent.getStringExtra("date"));
			DateSerializer ds = new DateSerializer(timedate);
			year = ds.getYear();
			month = ds.getMonth();
			day = ds.getDay();
		}

		// If we were sent with a category Id set the category value
		if (intent.hasExtra(RecursiveEvent.CATERGORY_ID)) {
			// The category id extra is bound as a selection argument. Both the label and
			// categoryId change only when a category row is found.
			String _Id = getIntent().getStringExtra(RecursiveEvent.CATERGORY_ID);
			where = "_id=?";
			cursor = managedQuery(Category.CONTENT_URI,
					CategoryList.PROJECTION, where, new String[] { _Id },
					Category.DEFAULT_SORT_ORDER);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				categoryName.setText(cursor.getString(cursor
						.getColumnIndex(Category.CATERGORY_NAME)));
				categoryId = cursor.getLong(cursor
						.getColumnIndex("_id"));
			}
		}

		date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If building or showing the default picker throws, the same dialog is built again
				// with the Holo dialog theme.
				try {
					// Set the listener to the DatePickerDialog
					// Launch the date dialog
					
					DatePickerDialog dateDialog = new DatePickerDialog(context,
							dateSetListener, year, month,
							day);
					
					dateDialog.setTitle(R.string.event_date);
					dateDialog.show();
				} catch (Exception e) {
					DatePickerDialog dateDialog = new DatePickerDialog(context,
			                android.R.style.Theme_Holo_Dialog, dateSetListener, year, month,
							day);
					dateDialog.setTitle(R.string.event_date);
					dateDialog.show();
				}
			}
		});

		endDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Set the listener to the DatePickerDialog
					// Launch the date dialog
					DatePickerDialog dateDialog = new DatePickerDialog(context,
							endDateSetListener, endYear, endMonth, endDay);
					dateDialog.setTitle(R.string.end_date);
					dateDialog.show();
				} catch (Exception e) {
					DatePickerDialog dateDialog = new DatePickerDialog(context,
			                android.R.style.Theme_Holo_Dialog, endDateSetListener, endYear, endMonth, endDay);
					dateDialog.setTitle(R.string.end_date);
					dateDialog.show();
				}
				
			}
		});

		// SAVE BUTTON - Click listener for save button
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both branches end in saveEvent. The activity closes only when that returns true;
				// after a validation toast the form stays open with its input.
				if (is_update) {
					if (updateEvent()) {
						finish();
					}
				} else {
					if (saveEvent()) {
						finish();
					}
				}
			}
		});

		// SAVE AND NEW BUTTON - Click listener for save and new button
		saveAndNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (is_update) {
					// In edit mode this button saves nothing. It switches the form to new mode, so
					// the next save inserts a new series and no longer deletes the row that was
					// loaded.
					is_update = false;
					save.setText(R.string.save);
					saveAndNew.setText(R.string.saveandnew);

				} else {
					// Check that the event has a title
					if (saveEvent()) {
						// The replacement activity is started without extras, so it opens blank
						// with the default dates, repeat and reminder.
						finish();
						// start new activity
						Intent intent1 = new Intent(getBaseContext(),
								AddRecursiveEvent.class);
						startActivity(intent1);
					}

				}
			}
		});

		// CANCEL BUTTON - Click listener for cancel buttons
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// TEMPLATES LIST BUTTON - Click listener for template buttons
		template.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTemplatesList();
			}
		});

		// Rendered only after every prefill source has run (stored row, "date" extra), so the
		// views show the final values.
		amount.setText(Preferences.getFormattedCurrency(context, "" + amount_value));
		updateDate();
		updateEndDate();

		// The popup menu only offers actions on an existing series, so it is built only in edit
		// mode.
		if (is_update) {

			List<String> menuList = new ArrayList<String>();

			// The string resource id is stored as text after "::" so onItemClick can tell the
			// entries apart without relying on the label, which depends on the device language.
			menuList.add(getString(R.string.menu_delete) + "::"
					+ R.string.menu_delete);
			menuList.add(getString(R.string.menu_bills) + "::"
					+ R.string.menu_bills);
			
			// popUpContents must be filled before popupWindowMenu() runs, because that method
			// reads the field to build its adapter.
			menuList.toArray((popUpContents = new String[menuList.size()]));

			popupWindowMenu = popupWindowMenu();
			final Button menuButton = (Button) findViewById(R.id.menu);
			menuButton.setVisibility(View.VISIBLE);
			menuButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popupWindowMenu.showAsDropDown(v, -1, 0);
				}
			});
		}
	}

	/**
	 * Show the calculator
	 * 
	 */
	private void showCalculator() {
		// Request code 1888 pairs with the check in onActivityResult, which only accepts result
		// code 1889.
		Intent calculatorIntent = new Intent(context, Calculator.class);
		calculatorIntent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		// A current amount is passed only when it is positive, as text with the device separator
		// replaced by a dot. Otherwise the calculator receives no starting value.
		if (amount_value > 0) {
			String val = "" + amount_value;
			calculatorIntent.putExtra(Event.AMOUNT, val.replace(
					decimalSeparator, "."));
		}
		startActivityForResult(calculatorIntent, 1888);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1888) {
			if (resultCode == 1889) {
				// The result intent is assumed to carry a "value" string whenever the result code
				// is 1889.
				Bundle extras = data.getExtras();
				String new_value = (String) extras.get("value");
				// If parsing fails, amount_value keeps its previous value and the view below is
				// refreshed with that old value.
				try {
					// Only set the text field if it was a
					// regular button press
					// Store the number and necessary operands
					amount_value = Double
							.parseDouble(new_value.replace(
									decimalSeparator, "."));
				} catch (Exception e) {
				}
				amount.setText(Preferences.getFormattedCurrency(context, "" + amount_value));
			}
		}
	}

	// the callback received when the user "sets" the Date in the DatePickerDialog
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked start date in the shared fields that saveEvent reads, then redraws the
		// text field.
		public void onDateSet(DatePicker view, int yearSelected,
				int monthOfYear, int dayOfMonth) {
			year = yearSelected;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();
		}
	};

	// the callback received when the user "sets" the Date in the DatePickerDialog
	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int yearSelected,
				int monthOfYear, int dayOfMonth) {
			// Same pattern for the end date fields, which saveEvent uses both for validation and
			// as the limit of the repeat loop.
			endYear = yearSelected;
			endMonth = monthOfYear;
			endDay = dayOfMonth;
			updateEndDate();
		}
	};

	private void updateDate() {
		// Display text is the day, two spaces, the short month name for the zero-based month, two
		// spaces and the year. It is never parsed back.
		String monthString = Utils.getMonthShortName(month, context);
		String d = day + "  " + monthString + "  " + year;
		date.setText(d);
	}

	// updates the date in the end date field
	private void updateEndDate() {
		String monthString = Utils.getMonthShortName(endMonth, context);
		String d = endDay + "  " + monthString + "  " + endYear;
		endDate.setText(d);
	}

	/**
	 * Shows view the contents of the categories list.
	 */
	protected void showCategoriesList() {

		// The dialog, its layout and its category cursor are created again on each call, so every
		// opening queries the current category list.
		Context m = this.context;
		LayoutInflater inflater = (LayoutInflater) m
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list_layout,
				(ViewGroup) findViewById(R.id.list_layout));

		final Button catMenu = (Button) layout.findViewById(R.id.menu);
		catMenu.setBackgroundResource(R.drawable.add_button_selector);
		catMenu.setVisibility(View.VISIBLE);

		// Display the contents within the alerts dialog
		AlertDialog.Builder catalertDialogBuilder = new AlertDialog.Builder(m);

		catalertDialogBuilder.setView(layout);

		final Dialog catdialog = catalertDialogBuilder.create();

		Button backButton = (Button) layout.findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				catdialog.cancel();
			}
		});

		// Locate the ListView
		ListView cat_library = (ListView) layout.findViewById(R.id.list);

		String[] from = { Category.CATERGORY_NAME };
		int[] to = { android.R.id.text1, android.R.id.text2 };

		// Unfiltered query over all categories. The cursor is kept in a field so the click handler
		// can look up the clicked row.
		allCategoriesCursor = managedQuery(Category.CONTENT_URI,
				CategoryList.PROJECTION, null, null,
				Category.DEFAULT_SORT_ORDER);
		allCategoriesCursor.moveToFirst();

		// Set up the adapter
		SimpleCursorAdapter adapter = new SimpleCursorAdapterCategoryList(this,
				R.layout.list_item, allCategoriesCursor, from, to);
		cat_library.setAdapter(adapter);

		cat_library.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		cat_library.setDividerHeight(Utils.getDipsFromPixel(8, 
				AddRecursiveEvent.this.context));

		// Set the ListView to respond to click events
		cat_library.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For cursor adapters the item id is the row's _id, so the handler walks the
				// cursor from the start until that _id matches, then copies the name and id. With
				// no match the earlier choice stays, and the dialog closes either way.
				allCategoriesCursor.moveToFirst();
				for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
					long cat_id= allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
					if (id == cat_id) {
						categoryName.setText(allCategoriesCursor.getString(allCategoriesCursor
								.getColumnIndex(Category.CATERGORY_NAME)));
						categoryId = cat_id;
						break;
					}
				allCategoriesCursor.moveToNext();
				}
				catdialog.dismiss();
			}
		});

		TextView catTitle = (TextView) layout.findViewById(R.id.title);
		Utils.setTitleFont(catTitle, context);
		catTitle.setText(R.string.category);

		// The add button starts AddCategory as a separate activity; this dialog is not dismissed
		// by the click.
		catMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(context, AddCategory.class);
				startActivity(intent);
			}
		});
		adapter.notifyDataSetChanged();

		// Show the alert window
		catdialog.show();

	}

	/**
	 * Shows view the contents of the templates list.
	 */
	private void showTemplatesList() {

		Context m = this.context;
		LayoutInflater inflater = (LayoutInflater) m
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list_layout,
				(ViewGroup) findViewById(R.id.list_layout));

		// Display the contents within the alerts dialog
		AlertDialog.Builder catalertDialogBuilder = new AlertDialog.Builder(m);

		catalertDialogBuilder.setView(layout);

		final Dialog catdialog = catalertDialogBuilder.create();

		final Button catMenu = (Button) layout.findViewById(R.id.menu);
		catMenu.setBackgroundResource(R.drawable.add_button_selector);
		catMenu.setVisibility(View.VISIBLE);

		// Locate the ListView
		ListView template_library = (ListView) layout.findViewById(R.id.list);

		String[] from = { Template.TITLE };
		int[] to = { android.R.id.text1, android.R.id.text2 };

		// Gather all the templates and set the data in the UI
		String where = null;
		// A null where clause selects every template; the cursor is kept in a field for the click
		// handler.
		templateCursor = managedQuery(Template.CONTENT_URI,
				Templates.PROJECTION, where, null, Template.DEFAULT_SORT_ORDER);
		templateCursor.moveToFirst();

		// Set up the adapter
		SimpleCursorAdapter adapter = new SimpleCursorAdapterEventList(
				AddRecursiveEvent.this, R.layout.list_item, templateCursor,
				true, false, false, from, to);
		template_library.setAdapter(adapter);

		template_library.setDivider(new ColorDrawable(
				getResources().getColor(R.color.list_divider)));
		template_library.setDividerHeight(Utils.getDipsFromPixel(8,
				AddRecursiveEvent.this.context));

		// Set the ListView to respond to click events
		template_library.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Finds the clicked template by matching its _id, then copies its fields into the
				// form; the dialog closes whether or not a row matched.
				templateCursor.moveToFirst();
				for (int i = 0; i < templateCursor.getCount(); i++) {

					if (id == templateCursor.getLong(templateCursor
							.getColumnIndex("_id"))) {
						// Get the title
						eventTitle.setText(templateCursor.getString(templateCursor
								.getColumnIndex(Event.TITLE)));
						// Get the event date
						DateSerializer date_serial = new DateSerializer(
								templateCursor.getLong(templateCursor
										.getColumnIndex(Event.EVENT_DATE)));
						// The template's date becomes the start date, and the end date is reset to
						// the same day, so a repeat end date has to be picked again after applying
						// a template.
						year = date_serial.getYear();
						month = date_serial.getMonth();
						day = date_serial.getDay();

						endYear = year;
						endMonth = month;
						endDay = day;
						// Get the status and type
						int event_status = templateCursor.getInt(templateCursor
								.getColumnIndex(Event.STATUS));
						int event_type = templateCursor.getInt(templateCursor
								.getColumnIndex(Event.TYPE));

						// Status code 2 maps to the unpaid entry (position 0) and 1 to paid
						// (position 1), in the order of statusList; saveEvent ignores this spinner
						// anyway.
						if (event_status == 2) {
							status.setSelection(0);
						} else if (event_status == 1) {
							status.setSelection(1);
						} else {
							status.setSelection(0);
						}

						if (event_type == 1) {
							type.setSelection(0);
						} else if (event_type == 2) {
							type.setSelection(1);
						} else {
							type.setSelection(0);
						}

						// The template's category id is kept even when no category row matches;
						// the name label changes only on a match.
						categoryId = templateCursor.getLong(templateCursor
								.getColumnIndex(Template.CATERGORY_ID));
						String where = "_id=" + categoryId;
						Cursor cursor = managedQuery(Category.CONTENT_URI,
								CategoryList.PROJECTION, where, null,
								Category.DEFAULT_SORT_ORDER);
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							categoryName.setText(cursor.getString(cursor
									.getColumnIndex(Category.CATERGORY_NAME)));
							categoryId = cursor.getLong(cursor
									.getColumnIndex("_id"));
						}

						// Set the notes
						description.setText(templateCursor.getString(templateCursor
								.getColumnIndex(Event.DESCRIPTION)));

						// DecimalFormat "###.###" keeps at most three fraction digits and no
						// grouping, so 1234.5 shows as "1234.5". The dot is then swapped for the
						// device separator, unlike the other paths, which use
						// Preferences.getFormattedCurrency.
						double amount_number = templateCursor.getDouble(templateCursor
								.getColumnIndex(Template.AMOUNT));
						amount_value = amount_number;
						DecimalFormat df = new DecimalFormat("###.###");
						// Format the amount with the device decimal separator
						String amount_text_val = df.format(amount_number);
						amount_text_val = amount_text_val.replace(".",
								decimalSeparator);
						// Set the amount in the text view
						amount.setText(amount_text_val);

						// Set the reminder of the event
						int remind_before = templateCursor.getInt(templateCursor
								.getColumnIndex(Event.REMIND_BEFORE));
						// Same reminder code to position table as in onCreate; an unknown code
						// leaves the current selection.
						if (remind_before == 1) {
							remindBefore.setSelection(0);
						} else if (remind_before == 2) {
							remindBefore.setSelection(1);
						} else if (remind_before == 3) {
							remindBefore.setSelection(2);
						} else if (remind_before == 4) {
							remindBefore.setSelection(3);
						} else if (remind_before == 6) {
							remindBefore.setSelection(4);
						} else if (remind_before == 7) {
							remindBefore.setSelection(5);
						} else if (remind_before == 8) {
							remindBefore.setSelection(6);
						} else if (remind_before == 5) {
							remindBefore.setSelection(7);
						}
						// The date text fields are redrawn because the template changed both the
						// start and end date fields.
						updateDate();
						updateEndDate();
						break;

					}
					templateCursor.moveToNext();
				}
				catdialog.dismiss();
			}
		});

		TextView catTitle = (TextView) layout.findViewById(R.id.title);
		Utils.setTitleFont(catTitle, context);
		catTitle.setText(R.string.templates);

		catMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(context, AddTemplate.class);
				startActivity(intent);
			}
		});
		adapter.notifyDataSetChanged();

		// Show the alert window
		catdialog.show();

	}

	/**
	 * Save Event in the data base
	 */
	private boolean saveEvent() {
		// If the title does not have text return false
		String title = eventTitle.getText().toString().trim();
		// An empty or whitespace-only title shows a toast and returns false before anything is
		// written, so the caller keeps the activity open.
		if (title.length() == 0) {
			Toast.makeText(context, R.string.no_event_title, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		DateSerializer createdDate = new DateSerializer();
		ContentValues values = new ContentValues();
		values.put(Event.TITLE, title);
		values.put(Event.AMOUNT, amount_value);

		// The start date comes from the shared zero-based fields, not from the text field, and its
		// serialized value is what the repeat loop steps from.
		DateSerializer event_date = new DateSerializer(year, month, day, 0, 0);
		values.put(Event.EVENT_DATE, event_date.getSerializedDate());
		values.put(Event.CATERGORY_ID, categoryId);
		// New events are always written with status 2; the hidden status spinner is not read.
		values.put(Event.STATUS, 2);

		// The type code is found by comparing the selected label with the resource strings:
		// payable gives 1, receivable 2, and anything else falls back to 1.
		String selected = type.getSelectedItem().toString();

		if (selected.equals(resources.getString(R.string.payable))) {
			values.put(Event.TYPE, 1);
		} else if (selected.equals(resources.getString(R.string.receivable))) {
			values.put(Event.TYPE, 2);
		} else {
			values.put(Event.TYPE, 1);
		}

		values.put(Event.DESCRIPTION, description.getText().toString().trim());
		values.put(Event.CREATED_DATE, createdDate.getSerializedDate());

		DateSerializer end_date = new DateSerializer(endYear, endMonth, endDay, 0, 0);
		int recur_type = 1;
		String selectedRepeatType = repeat.getSelectedItem().toString();
		Log.i("TT","recur type " + selectedRepeatType);
		// Label-to-code table, the inverse of the one in onCreate; for example the monthly label
		// gives 4, the yearly label 5, and an unmatched label falls back to 1, meaning no repeat.
		if (selectedRepeatType.equals(resources.getString(R.string.repeat_no))) {
			recur_type = 1;
		} else if (selectedRepeatType.equals(resources.getString(R.string.repeat_weekly))) {
			recur_type = 3;
		} else if (selectedRepeatType.equals(resources.getString(R.string.repeat_two_weeks))) {
			recur_type = 6;
		} else if (selectedRepeatType.equals(resources.getString(R.string.repeat_three_weeks))) {
			recur_type = 7;
		} else if (selectedRepeatType.equals(resources.getString(R.string.repeat_four_weeks))) {
			recur_type = 10;
		} else if (selectedRepeatType.equals(resources.getString(R.string.repeat_five_weeks))) {
			recur_type = 11;
		} else if (selectedRepeatType.equals(resources.getString(R.string.repeat_six_weeks))) {
			recur_type = 12;
		} else if (selectedRepeatType.equals(resources.getString(R.string.repeat_seven_weeks))) {
			recur_type = 13;
		} else if (selectedRepeatType.equals(resources.getString(R.string.repeat_eight_weeks))) {
			recur_type = 14;
		} else if (selectedRepeatType.equals(resources.getString(R.string.repeat_monthly))) {
			recur_type = 4;
		} else if (selectedRepeatType.equals(resources.getString(R.string.repeat_two_months))) {
			recur_type = 15;
		} else if (selectedRepeatType.equals(resources.getString(R.string.repeat_three_months))) {
			recur_type = 8;
		} else if (selectedRepeatType.equals(resources.getString(R.string.repeat_six_months))) {
			recur_type = 9;
		} else if (selectedRepeatType.equals(resources.getString(R.string.repeat_yearly))) {
			recur_type = 5;
		} else {
			recur_type = 1;
		}

		// Check that the start date is not after the end date
		if (recur_type != 1
				&& event_date.getSerializedDate() > end_date
						.getSerializedDate()) {
			// The start date is compared with the end date only for repeating series, so a
			// non-repeating event can have any end date. Equal dates pass, which yields a single
			// event.
			Toast.makeText(context, R.string.invalid_end_date,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		String remind_before = remindBefore.getSelectedItem().toString();
		int remind_code = 0;
		
		// Reminder codes written here are the inverse of the table in onCreate. The same code is
		// kept in remind_code for the recursive row and the reminder date calculation. Any text
		// not matched falls back to code 1, no reminder.
		if (remind_before.equals(resources.getString(R.string.remind_before_no_reminder))) {
			values.put(RecursiveEvent.REMIND_BEFORE, 1);
			remind_code = 1;
		} else if (remind_before.equals(resources.getString(R.string.remind_before_same_day))) {
			values.put(RecursiveEvent.REMIND_BEFORE, 2);
			remind_code = 2;
		} else if (remind_before.equals(resources.getString(R.string.remind_before_one_day))) {
			values.put(RecursiveEvent.REMIND_BEFORE, 3);
			remind_code = 3;
		} else if (remind_before.equals(resources.getString(R.string.remind_before_two_days))) {
			values.put(RecursiveEvent.REMIND_BEFORE, 4);
			remind_code = 4;
		} else if (remind_before.equals(resources.getString(R.string.remind_before_three_days))) {
			values.put(Event.REMIND_BEFORE, 6);
			remind_code = 6;
		} else if (remind_before.equals(resources.getString(R.string.remind_before_four_days))) {
			values.put(Event.REMIND_BEFORE, 7);
			remind_code = 7;
		} else if (remind_before.equals(resources.getString(R.string.remind_before_five_days))) {
			values.put(Event.REMIND_BEFORE, 8);
			remind_code = 8;
		} else if (remind_before.equals(resources.getString(R.string.remind_before_week))) {
			values.put(RecursiveEvent.REMIND_BEFORE, 5);
			remind_code = 5;
		}else {
			values.put(RecursiveEvent.REMIND_BEFORE, 1);
			remind_code = 1;
		}
		
		// Auto pay is stored as 1 or 0 in the event values and again in the recursive row below.
		if(autoPayCheckBox.isChecked()){
			values.put(Event.IS_AUTO_PAY, 1);
		} else {
			values.put(Event.IS_AUTO_PAY, 0);
		}
		
		// In edit mode the old recursive row is deleted before the new one is written. This
		// happens only after all validation has passed, so a rejected save leaves the old row as
		// it was.
		if (is_update) {
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
			getContentResolver().delete(uri, null, null);
		}
		
		// The day of month originally chosen is passed on every step along with the previous date,
		// so each next date is computed from both values.
		int date = day;
		long temp_date = event_date.getSerializedDate();
		ArrayList<Long> eventDatesList=new ArrayList<Long>();
		eventDatesList.add(temp_date);
		
		// The list starts with the start date. Each pass asks Utils for the next date and appends
		// it only while it is positive and not after the end date, so the list ends with the last
		// date on or before the end. With code 1 the loop never runs and exactly one date is
		// saved.
		while (temp_date <= end_date.getSerializedDate() && recur_type != 1) {
			
			temp_date = Utils.calculateNextPaymentDate(recur_type, temp_date,
					date);
			// If temp_date is not after the end date, save it in list
			if (temp_date <= end_date.getSerializedDate() && temp_date > 0){
				eventDatesList.add(temp_date);
			}else{
				break;
			}				
		}
		
		Log.i("DD","" + eventDatesList.size() + " Size");
		
		String rowId = "";
		
		// A non-repeating event gets recursive id "0" and no recursive row is created.
		if (recur_type == 1) {
			rowId = "0";
		} else {
			// The recursive row repeats the event fields as text taken from values, plus the
			// repeat code, the end date, the reminder code and auto pay.
			ContentValues revalues = new ContentValues();

			revalues.put(RecursiveEvent.TITLE, values.get(Event.TITLE)
					.toString());
			revalues.put(RecursiveEvent.AMOUNT, values.get(Event.AMOUNT)
					.toString());
			revalues.put(RecursiveEvent.EVENT_DATE, values.get(Event.EVENT_DATE)
					.toString());
			revalues.put(RecursiveEvent.CATERGORY_ID,
					values.get(Event.CATERGORY_ID).toString());
			revalues.put(RecursiveEvent.TYPE, values.get(Event.TYPE).toString());
			revalues.put(RecursiveEvent.DESCRIPTION,
					values.get(Event.DESCRIPTION).toString());
			revalues.put(RecursiveEvent.RECURSIVE_TYPE, recur_type);
			revalues.put(RecursiveEvent.RECURSIVE_END_DATE,
					end_date.getSerializedDate());
			revalues.put(RecursiveEvent.REMIND_BEFORE, remind_code);
			if(autoPayCheckBox.isChecked()){
				revalues.put(RecursiveEvent.IS_AUTO_PAY, 1);
			} else {
				revalues.put(RecursiveEvent.IS_AUTO_PAY, 0);
			}

			// The id of the new recursive row is read from the returned URI's second path segment
			// and links every event row below to this series.
			rowId = getContentResolver()
					.insert(RecursiveEvent.CONTENT_URI, revalues)
					.getPathSegments().get(1);
		}
		
		if (rowId != "") {
			values.put(Event.RECURSIVE_ID, rowId);
		}
		
		// One ContentValues object is reused for every date: the date, reminder date and reminder
		// code are replaced each time, so all rows share the other fields and only those change.
		// The reminder date is derived from each event date through Utils.calculateReminderDate.
		for (Long eventDate : eventDatesList) {
			values.remove(Event.EVENT_DATE);
			values.remove(Event.REMINDER_DATE);
			values.remove(Event.REMIND_BEFORE);
			values.put(Event.REMIND_BEFORE, "" + remind_code);
			values.put(Event.REMINDER_DATE, Utils.calculateReminderDate(remind_code, eventDate));
			values.put(Event.EVENT_DATE, "" + eventDate);
			getContentResolver().insert(Event.CONTENT_URI, values);
		}
		
		// Widgets are refreshed only after every row has been inserted.
		updateWidget();		
		
		return true;
	}

	/**
	 * Update the current task.
	 */
	private boolean updateEvent() {
		// Updating is the same as saving: with is_update set, saveEvent deletes the old recursive
		// row and writes a new series with a new recursive id.
		return saveEvent();
	}

	/**
	 * Prepares the option menu for the Event view.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch on every call, so items hidden or shown below reflect
		// the current is_update value.
		menu.clear();

		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.event_option_menu, menu);

		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Adds entries for other activities that declare the alternative category for this
		// activity's data URI.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				this, AddRecursiveEvent.class), null, intent, 0, null);

		// If this is a new event disable the delete option
		if (!is_update) {
			// A new event has no stored row to delete, so the delete item is hidden and disabled;
			// in edit mode the bills item is shown instead.
			MenuItem del_item = menu.findItem(R.id.menu_delete);
			del_item.setEnabled(false);
			del_item.setVisible(false);
		}else{
			MenuItem bills_item = menu.findItem(R.id.menu_bills);
			bills_item.setVisible(true);
		}

		MenuItem share_item = menu.findItem(R.id.menu_share);
		// Sharing is always hidden and disabled here, so the share case below only runs if some
		// other code enables it.
		share_item.setEnabled(false);
		share_item.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles item selections for the Event dialog.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Built before the switch from the current eventId, which stays 0 until an existing row
		// has been loaded.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
		switch (item.getItemId()) {
		case R.id.menu_save:
			// Reuses the save button's listener, so the menu follows the same update or insert
			// path and the same validation.
			save.performClick();
			return true;

		case R.id.menu_cancel:
			finish();
			return true;

		case R.id.menu_share:
			// Get the information about the item and create a message string
			String msg = "Name : " + eventTitle.getText().toString() + "\n"
					+ "Date : " + day + "-" + month + "-" + year + "\n"
					+ "Amount : " + amount.getText().toString() + "\n"
					+ "Category : " + categoryName.getText().toString() + "\n"
					+ "Status : " + status.getSelectedItem().toString() + "\n"
					+ "Type : " + type.getSelectedItem().toString() + "\n"
					+ "\n" + description.getText().toString();
			String header = eventTitle.getText().toString();
			// Create the ACTION_SEND intent with a chooser dialog
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");

			shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, header);
			startActivity(Intent.createChooser(shareIntent, getResources()
					.getString(R.string.menu_share)));
			return true;

		case R.id.menu_delete:
			// Deletes the recursive row by id, refreshes the widgets and closes, the same steps as
			// the popup menu's delete entry.
			getContentResolver().delete(uri, null, null);
			updateWidget();
			finish();
			return true;

		case R.id.menu_bills:
			Intent billsIntent = new Intent(getBaseContext(),ViewBills.class);
			// The series id is sent as a string extra under the same key that the event rows use
			// to reference their series.
			billsIntent.putExtra(Event.RECURSIVE_ID, "" + eventId);
			startActivity(billsIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Update Widget
	 */
	void updateWidget() {
		// Sends ACTION_APPWIDGET_UPDATE straight to WidgetProvider with the ids of all its placed
		// widgets, so every instance redraws with the changed data.
		Intent intent = new Intent(this, WidgetProvider.class);
		// Set the action for the intent.
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
		ComponentName widgetComponent = new ComponentName(this.getApplication(), WidgetProvider.class);
		int[] widgetIdList = appWidgetManager.getAppWidgetIds(widgetComponent);
		// Add all ids (that we have for the same app widget) to intent
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIdList);
		// Sends a broadcast message to the widget provider to update the widgets
		sendBroadcast(intent);
	}
	
	/**
	 * Builds the popup shown by the menu button from popUpContents. Focus is enabled on the popup,
	 * and its width is 160 converted through Utils.getDipsFromPixel, while its height wraps the
	 * list.
	 */
	public PopupWindow popupWindowMenu() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewMenu = new ListView(this);

		// set our adapter and pass our pop up window contents
		listViewMenu.setAdapter(menuAdapter(popUpContents));

		// set the item click listener
		listViewMenu.setScrollingCacheEnabled(false);
		// The activity itself receives the clicks; onItemClick reads each row's tag to decide the
		// action.
		listViewMenu.setOnItemClickListener(this);

		// some other visual settings for popup window
		popupWindow.setFocusable(true);
		popupWindow.setWidth(Utils.getDipsFromPixel(160, 
				getBaseContext()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewMenu);

		return popupWindow;
	}

	/**
	 * Each row is a new TextView, built without reusing convertView. It shows the part before "::"
	 * and carries the string resource id after it as its tag.
	 */
	private ArrayAdapter<String> menuAdapter(String[] menuArray) {

		ArrayAdapter<String> adapterMenu = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, menuArray) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// setting the ID and text for every items in the list
				String[] item = getItem(position).split("::");
				String text = item[0];
				String id = item[1];

				// visual settings for the list item
				TextView listItem = new TextView(AddRecursiveEvent.this);

				listItem.setText(text);
				listItem.setTag(id);
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);

				return listItem;
			}
		};

		return adapterMenu;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View v,
			final int position, final long id) {

		// A 10 ms fade-in runs on the clicked row, then the popup is dismissed before the chosen
		// action runs.
		Animation animation = AnimationUtils.loadAnimation(v.getContext(),
				android.R.anim.fade_in);
		animation.setDuration(10);
		v.startAnimation(animation);
		popupWindowMenu.dismiss();
		
		// The tag holds the string resource id set by menuAdapter. Comparing it with R.string ids
		// picks delete or bills, with the same effects as the matching options menu items.
		int selection = Integer.parseInt(v.getTag().toString());
		if(selection == R.string.menu_delete){
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
			getContentResolver().delete(uri, null, null);
			updateWidget();
			finish();
		}else if(selection == R.string.menu_bills){
			Intent billsIntent = new Intent(getBaseContext(),ViewBills.class);
			billsIntent.putExtra(Event.RECURSIVE_ID, "" + eventId);
			startActivity(billsIntent);
		}

	}
}
