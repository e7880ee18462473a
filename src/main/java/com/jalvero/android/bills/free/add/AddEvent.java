/*
 * Shows a form for creating or editing one bill event and writes it through the Event content
 * provider. onCreate wires every view and then fills the form in a fixed order: today's date as
 * the default, then the stored row when an "_id" extra is given, then any "date", amount and
 * category extras, each overriding what came before. The form's state is kept in plain fields
 * (date parts, amountValue, categoryId, is_update). The date pickers, the calculator result, the
 * category dialog and the template dialog all write these fields, and saveEvent reads them to
 * build one ContentValues for an insert or an update. Saving and deleting both broadcast a widget
 * refresh, and every pause runs the auto-pay pass in Utils.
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
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.jalvero.android.bills.free.CalendarStyle;
import com.jalvero.android.bills.free.CategoryList;
import com.jalvero.android.bills.free.Preferences;
import com.jalvero.android.bills.free.R;
import com.jalvero.android.bills.free.SimpleCursorAdapterCategoryList;
import com.jalvero.android.bills.free.SimpleCursorAdapterEventList;
import com.jalvero.android.bills.free.Templates;
import com.jalvero.android.bills.free.Utils;
import com.jalvero.android.bills.free.WidgetProvider;
import com.jalvero.android.bills.free.calc.Calculator;
import com.jalvero.android.bills.free.db.Category;
import com.jalvero.android.bills.free.db.DateSerializer;
import com.jalvero.android.bills.free.db.Event;
import com.jalvero.android.bills.free.db.Template;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is also the click listener for the popup option menu's list; see onItemClick at the
 * end.
 */
public class AddEvent extends Activity implements OnItemClickListener {
	EditText eventTitle;

	EditText date;

	EditText doneDate;

	TableRow doneDateRow;

	EditText categoryName;

	/**
	 * Id of the selected category row. It is 0 while the form shows the no-category label, and it
	 * is saved as it stands.
	 */
	long categoryId = 0;

	/**
	 * Shows amountValue formatted as currency, or as a plain number after a template is picked;
	 * tapping it opens the calculator.
	 */
	TextView amount;

	EditText referenceNo;

	EditText description;

	Button save;

	Button saveAndNew;

	Button cancel;

	/**
	 * Event date parts. The month is zero-based, as in Calendar.MONTH and DatePickerDialog, so 0
	 * is January.
	 */
	int year;

	int month;

	int day;

	/**
	 * Paid date parts. The paid row is shown only while the status is paid, but these parts are
	 * always saved; they start equal to the event date.
	 */
	int doneYear;

	int doneMonth;

	int doneDay;

	/**
	 * Invoice due date parts, read from the loaded row and left at 0 when the row has no due date.
	 */
	int dueYear;

	int dueMonth;

	int dueDay;

	/**
	 * Row id of the edited event; it is appended to the intent's data URI to update, delete or
	 * share.
	 */
	long eventId;

	Context context;

	/**
	 * True once an existing row has been loaded. It makes saveEvent update instead of insert and
	 * keeps delete and share available; Save and New clears it so that the next save inserts a
	 * copy.
	 */
	boolean is_update;

	Spinner status;

	Spinner type;

	Spinner remindBefore;

	Cursor allCategoriesCursor;

	Cursor templateCursor;

	Button template;

	CheckBox autoPayCheckBox;

	/**
	 * The default locale's decimal separator as a one-character string, used to turn amounts into
	 * the dot form that Double.parseDouble accepts.
	 */
	String decimalSeparator = "";

	/**
	 * The amount that gets saved; the amount view only displays it.
	 */
	double amountValue = 0;

	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_event);
		Intent intent = getIntent();

		// Ads initialization runs with an empty completion callback, and the ad load below does
		// not wait for it.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// The ad view starts hidden and becomes visible only once an ad loads, so a failed load
		// leaves no empty space. Any exception here is printed, and the form keeps working without
		// ads.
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
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Update, delete and share all append eventId to the intent's data URI, so the Event table
		// URI is set as the default base when the caller passed none.
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}

		context = this;
		resources = getResources();

		// DecimalFormatSymbols with no argument uses the default locale, for example ',' in many
		// European locales and '.' in English ones.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		char separator = symbols.getDecimalSeparator();

		decimalSeparator = "" + separator;

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title,context);
		title.setText(R.string.event);

		Button b = (Button) findViewById(R.id.back);
		b.setVisibility(View.VISIBLE);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		eventTitle = (EditText) findViewById(R.id.event_title);

		date = (EditText) findViewById(R.id.event_date);
		doneDate = (EditText) findViewById(R.id.event_done_date);

		doneDateRow = (TableRow) findViewById(R.id.event_done_row);
		doneDateRow.setVisibility(View.GONE);

		categoryName = (EditText) findViewById(R.id.category_name);
		categoryName.setText(R.string.no_category);
		categoryName.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showCategoriesList();
			}
		});

		amount = (TextView) findViewById(R.id.amount);
		amount.setText(Preferences.getFormattedCurrency(context, "0"));

		amount.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showCalculator();
			}
		});

		referenceNo = (EditText) findViewById(R.id.reference_no);

		description = (EditText) findViewById(R.id.description);

		remindBefore = (Spinner) findViewById(R.id.remind);

		// The order of this list is the spinner position order that the load, template and save
		// code map to stored reminder codes; adding or moving an entry means changing all three
		// mappings.
		ArrayList<String> reminderList = new ArrayList<String>();
		reminderList.add(resources.getString(R.string.remind_before_no_reminder));
		reminderList.add(resources.getString(R.string.remind_before_same_day));
		reminderList.add(resources.getString(R.string.remind_before_one_day));
		reminderList.add(resources.getString(R.string.remind_before_two_days));
		reminderList.add(resources.getString(R.string.remind_before_three_days));
		reminderList.add(resources.getString(R.string.remind_before_four_days));
		reminderList.add(resources.getString(R.string.remind_before_five_days));
		reminderList.add(resources.getString(R.string.remind_before_week));

		ArrayAdapter<String> remindAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item,reminderList);
		remindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindBefore.setAdapter(remindAdapter);
		// New events default to position 1, the same-day reminder.
		remindBefore.setSelection(1);

		// Buttons
		save = (Button) findViewById(R.id.save);
		saveAndNew = (Button) findViewById(R.id.saveandnew);
		cancel = (Button) findViewById(R.id.cancel);
		template = (Button) findViewById(R.id.template);

		// Today's date is the default event date and paid date for a new event, while the due date
		// parts start at 0.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		doneYear = year;
		doneMonth = month;
		doneDay = day;

		dueYear = 0;
		dueDay = 0;
		dueMonth = 0;

		status = (Spinner) findViewById(R.id.task_status);
		ArrayList<String> statusList = new ArrayList<String>();
		statusList.add(resources.getString(R.string.status_unpaid));
		statusList.add(resources.getString(R.string.status_paid));

		ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, statusList);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		status.setAdapter(statusAdapter);
		status.setSelection(0);
		// The paid-date row is visible only while position 1 (paid) is selected, whether the user
		// or the loading code changes the selection.
		status.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					doneDateRow.setVisibility(View.GONE);
				} else {
					doneDateRow.setVisibility(View.VISIBLE);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		type = (Spinner) findViewById(R.id.type);
		ArrayList<String> eventTypes = new ArrayList<String>();
		eventTypes.add(resources.getString(R.string.payable));
		eventTypes.add(resources.getString(R.string.receivable));

		// Drop-down rows are coloured by position: 0 gets the payable colour and 1 the receivable
		// colour. The cast relies on the platform drop-down layout producing a CheckedTextView.
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, eventTypes) {

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view =  super.getDropDownView(position, convertView, parent);

				CheckedTextView tv = (CheckedTextView) view;
				if (tv != null) {
					if (position == 0)
						tv.setTextColor(resources
								.getColor(R.color.payable));
					else if (position == 1)
						tv.setTextColor(resources
								.getColor(R.color.receivable));

					return tv;
				}

				return view;
			}

		};
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(typeAdapter);
		type.setSelection(0);

		autoPayCheckBox = (CheckBox) findViewById(R.id.auto_pay);

		// editing
		if (intent.hasExtra("_id")) {
			// Edit mode: the "_id" extra is read as a string and bound as the only selection
			// argument against the intent's data URI. If no row matches, the form stays in
			// new-event mode with its defaults.
			String where = BaseColumns._ID + " = ?";

			Cursor cursor = managedQuery(getIntent().getData(), CalendarStyle.PROJECTION, where,
					new String[] { String.valueOf(getIntent().getStringExtra("_id")) }, Event.DEFAULT_SORT_ORDER);

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				is_update = true;

				eventId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));

				eventTitle.setText(cursor.getString(cursor.getColumnIndex(Event.TITLE)));

				DateSerializer ds = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE)));

				year = ds.getYear();
				month = ds.getMonth();
				day = ds.getDay();

				int statusItem = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
				int typeItem = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
				// A stored paid date of 0 or less means there is none. The paid picker then starts
				// at the event date, so saving writes that date instead of zero.
				long paidDate = cursor.getLong(cursor.getColumnIndex(Event.PAID_DATE));
				if (paidDate > 0) {
					ds = new DateSerializer(paidDate);

					doneYear = ds.getYear();
					doneMonth = ds.getMonth();
					doneDay = ds.getDay();
				}else{
					doneYear = year;
					doneMonth = month;
					doneDay = day;
				}
				long dueDate = cursor.getLong(cursor.getColumnIndex(Event.INVOICE_DUE));
				if (dueDate > 0) {
					ds = new DateSerializer(dueDate);

					dueYear = ds.getYear();
					dueMonth = ds.getMonth();
					dueDay = ds.getDay();
				}

				// 2 = unpaid, 1 = paid
				if (statusItem == 2) {
					status.setSelection(0);
					doneDateRow.setVisibility(View.GONE);

				}
				else if (statusItem == 1){
					status.setSelection(1);
					doneDateRow.setVisibility(View.VISIBLE);

				}
				else{
					doneDateRow.setVisibility(View.GONE);
					status.setSelection(0);

				}

				// 1 = payable, 2 = receivable
				if (typeItem == 1) {
					type.setSelection(0);
				}
				else if (typeItem == 2){
					type.setSelection(1);
				}
				else{
					type.setSelection(0);
				}


				categoryId = cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID));

				// The category name is looked up by id. When no category row has that id (for
				// example id 0), the label keeps the no-category text while categoryId keeps the
				// stored value.
				String catWhere = BaseColumns._ID + "=" + categoryId;
				Cursor catCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, catWhere,
						null, Category.DEFAULT_SORT_ORDER);
				if(catCursor.getCount()>0){
					catCursor.moveToFirst();
					String catName = catCursor.getString(catCursor.getColumnIndex(Category.CATERGORY_NAME));
					categoryName.setText(catName);
				}

				// Only the double is kept here; the amount text is formatted from it after every
				// extra has been applied.
				amountValue = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));

				description.setText(cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION)));

				// Stored reminder codes are not in spinner order. Codes 1 to 4 map to positions 0
				// to 3, codes 6, 7 and 8 map to positions 4, 5 and 6, and code 5 maps to the last
				// position, the one-week entry. For example, a stored 6 selects position 4, three
				// days before. An unknown code keeps the same-day default.
				int remind = cursor.getInt(cursor.getColumnIndex(Event.REMIND_BEFORE));
				if (remind == 1) {
					remindBefore.setSelection(0);
				}
				else if (remind == 2) {
					remindBefore.setSelection(1);
				}
				else if (remind == 3) {
					remindBefore.setSelection(2);
				}
				else if (remind == 4) {
					remindBefore.setSelection(3);
				}
				else if (remind == 6) {
					remindBefore.setSelection(4);
				}
				else if (remind == 7) {
					remindBefore.setSelection(5);
				}
				else if (remind == 8) {
					remindBefore.setSelection(6);
				}
				else if (remind == 5) {
					remindBefore.setSelection(7);
				}

				int isAutoPay = cursor.getInt(cursor.getColumnIndex(Event.IS_AUTO_PAY));

				// Only a stored 1 checks auto pay; otherwise the box keeps its unchecked start
				// state.
				if (isAutoPay == 1) {
					autoPayCheckBox.setChecked(true);
				}

				String ref_no = cursor.getString(cursor.getColumnIndex(Event.REFERENCE_NUMBER));
				referenceNo.setText(ref_no);

				// The Save button is relabelled as an update. The popup option menu at the end of
				// onCreate is also built only in this mode.
				save.setText(resources.getString(R.string.update));

			}
		}

		// These extras are applied after the stored row, so a "date" extra overrides a loaded
		// event date and resets the paid date to match it. The date is read as a string of
		// milliseconds; a value that is not a number makes Long.parseLong throw
		// NumberFormatException.
		Intent receivedIntent = getIntent();
		if (receivedIntent.hasExtra("date")) {
			String startDate = receivedIntent.getStringExtra("date");
			long millis = Long.parseLong(startDate);
			DateSerializer ds = new DateSerializer(millis);

			year = ds.getYear();
			month = ds.getMonth();
			day = ds.getDay();

			doneYear = year;
			doneMonth = month;
			doneDay = day;
		}

		// The passed amount may use the locale separator and is converted to a dot before parsing;
		// with ',' as the separator, "12,50" becomes 12.5. If parsing fails, the previous
		// amountValue stays.
		if (receivedIntent.hasExtra(Event.AMOUNT)) {
			String passedAmount = receivedIntent.getStringExtra(Event.AMOUNT);

			try {

				passedAmount = passedAmount.replace(decimalSeparator, ".");

				amountValue = Double.parseDouble(passedAmount);
			} catch (Exception e) {

			}
		}

		// The passed category id is looked up, and categoryId and the label change only when a
		// matching row exists.
		if (receivedIntent.hasExtra(Event.CATERGORY_ID)) {
			String passedCategoryId = getIntent().getStringExtra(Event.CATERGORY_ID);

			String catWhere = BaseColumns._ID + "=?";
			Cursor catCsr = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, catWhere,
					new String[] { String.valueOf(passedCategoryId) }, Category.DEFAULT_SORT_ORDER);
			if(catCsr.getCount()>0){
				catCsr.moveToFirst();
				String catName = catCsr.getString(catCsr.getColumnIndex(Category.CATERGORY_NAME));
				categoryName.setText(catName);
				categoryId = catCsr.getLong(catCsr.getColumnIndex(BaseColumns._ID));
			}
		}

		date.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog dpd;
				// If building or showing the default picker throws, a second picker with the Holo
				// dialog theme is tried; an exception from that one is not caught.
				try {
					dpd = new DatePickerDialog(AddEvent.this.context,
							dateSetListener, year, month, day);
					dpd.setTitle(R.string.event_date);
					dpd.show();
				} catch (Exception e) {
					dpd = new DatePickerDialog(AddEvent.this.context,
							android.R.style.Theme_Holo_Dialog, dateSetListener,
							year, month, day);

					dpd.setTitle(R.string.event_date);
					dpd.show();
				}

			}
		});

		doneDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog dpd;
				try {
					dpd = new DatePickerDialog(AddEvent.this.context,
							doneDateSetListener, doneYear, doneMonth, doneDay);
					dpd.setTitle(R.string.event_done_date);
					dpd.show();
				} catch (Exception e) {
					dpd = new DatePickerDialog(AddEvent.this.context,
							android.R.style.Theme_Holo_Dialog,
							doneDateSetListener, doneYear, doneMonth, doneDay);

					dpd.setTitle(R.string.event_done_date);
					dpd.show();
				}

			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both branches end in saveEvent, which returns false only when the title is
				// empty, and in that case the screen stays open.
				if (is_update) {

					if (updateEvent()) {
						finish();
					}
				} else {
					boolean success = saveEvent();
					if (success) {
						finish();
					}
				}

			}
		});

		saveAndNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In edit mode the first press does not save. It switches the form to new-event
				// mode, so the next Save or Save and New inserts the shown values as a new row. In
				// new mode it saves, closes this screen and opens an empty form.
				if(is_update){
					is_update = false;
					save.setText(R.string.save);
					saveAndNew.setText(R.string.saveandnew);
				}else{
					boolean success = saveEvent();
					if (success) {
						// This screen finishes before the fresh AddEvent starts, so the new form
						// replaces it instead of stacking on top of it.
						finish();
						
						Intent eventIntent = new Intent(getBaseContext(), AddEvent.class);
						startActivity(eventIntent);
					}
				}
					
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		template.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTemplatesList();
			}
		});

		// The amount text is set here, after the stored row and any amount extra have settled
		// amountValue.
		amount.setText(Preferences.getFormattedCurrency(context, "" + amountValue));

		updateDate();
		updateDoneDate();

		// Each popup entry carries its string resource id after "::", so onItemClick can tell the
		// entries apart without comparing translated labels.
		if (is_update) {
			// Show option button; each entry is "label::string resource id"
			List<String> menuList = new ArrayList<String>();
			menuList.add(getString(R.string.menu_share)+"::" + R.string.menu_share);
			menuList.add(getString(R.string.menu_delete)+"::" + R.string.menu_delete);

			popUpContents = menuList.toArray(new String[menuList.size()]);
	        
	        popupWindowMenu = popupWindowMenu();

			Button optionButton = (Button) findViewById(R.id.menu);
			optionButton.setVisibility(View.VISIBLE);
			optionButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The popup drops below the button, shifted one pixel to the left.
					popupWindowMenu.showAsDropDown(v, -1, 0);
				}
			});
		}
	}
	
	/**
	 * Opens the calculator with a flag marking a call from the payment form. Only a positive
	 * amount is passed, as a dot-decimal string, because Double's string form always uses '.'. The
	 * result comes back through onActivityResult.
	 */
	private void showCalculator() {
		Intent intent = new Intent(context, Calculator.class);

		intent.putExtra(Utils.CALC_FROM_PAYMENT, 1);

		if (amountValue > 0)
			intent.putExtra(Event.AMOUNT, ("" + amountValue).replace(decimalSeparator, "."));

		startActivityForResult(intent, 1888);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code used in showCalculator together with result code 1889 is accepted.
		// The "value" string has its locale separator turned into a dot; if parsing fails, the old
		// amount is shown again.
		if (requestCode == 1888 && resultCode == 1889) {
			Bundle extras = data.getExtras();
			String stringValue = (String) extras.get("value");

			try {
				stringValue = stringValue.replace(decimalSeparator, ".");

				amountValue = Double.parseDouble(stringValue);
			} catch (Exception e) {

			}

			amount.setText(Preferences.getFormattedCurrency(context, "" + amountValue));
		}
	}



	/**
	 * Stores the picked event date and redraws the date field; the paid date is not moved with it.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			AddEvent.this.year = year;
			month = monthOfYear;
			day = dayOfMonth;

			updateDate();
		}
	};

	/**
	 * Stores the picked paid date and redraws only the paid-date field.
	 */
	private DatePickerDialog.OnDateSetListener doneDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			doneYear = year;
			doneMonth = monthOfYear;
			doneDay = dayOfMonth;

			updateDoneDate();
		}
	};



	/**
	 * Renders the day, the short month name and the year, separated by two spaces each.
	 */
	private void updateDate() {

		String m = Utils.getMonthShortName(month,context);

		date.setText(new StringBuilder().append(day).append("  ")
				.append(m).append("  ").append(year));
	}

	private void updateDoneDate() {
		String m = Utils.getMonthShortName(doneMonth,context);

		doneDate.setText(new StringBuilder().append(doneDay).append("  ")
				.append(m).append("  ").append(doneYear));
	}

	/**
	 * The category dialog is kept in a field so that both the back button and the item click
	 * handler can close it.
	 */
	Dialog categoryDialog;

	// Show Categories list
	protected void showCategoriesList() {
		// Builds an AlertDialog around the shared list layout, lists every category, and copies
		// the picked category's name and id into the form. The add button opens AddCategory.
		Context mContext = AddEvent.this.context;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list_layout,
				(ViewGroup) findViewById(R.id.list_layout));

		Button optionButton = (Button) layout.findViewById(R.id.menu);
		optionButton
				.setBackgroundResource(R.drawable.add_button_selector);
		optionButton.setVisibility(View.VISIBLE);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		categoryDialog = builder.create();

		Button b = (Button) layout.findViewById(R.id.back);
		b.setVisibility(View.VISIBLE);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				categoryDialog.cancel();
			}
		});

		ListView categoryList = (ListView) layout.findViewById(R.id.list);

		String[] columns = new String[] { Category.CATERGORY_NAME, };
		allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, null, null,
				Category.DEFAULT_SORT_ORDER);

		allCategoriesCursor.moveToFirst();

		SimpleCursorAdapter categoryAdapter = new SimpleCursorAdapterCategoryList(
				this, R.layout.list_item, allCategoriesCursor, columns,
				new int[] { android.R.id.text1, android.R.id.text2 });

		categoryList.setAdapter(categoryAdapter);

		ColorDrawable divcolor = new ColorDrawable(getResources().getColor(R.color.list_divider));

		categoryList.setDivider(divcolor);
		categoryList.setDividerHeight(Utils.getDipsFromPixel(8,this.context));

		categoryList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View itemView, int position,
					long selectedId) {
				// The adapter's item id is the row's _ID, so the cursor is walked from the first
				// row until that id is found, and the name is read from there. If no row matches,
				// the form is unchanged and the dialog still closes.
				allCategoriesCursor.moveToFirst();
				for (int i = 0; i < allCategoriesCursor.getCount(); i++) {

					long id = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex(BaseColumns._ID));
					if (selectedId == id) {
						categoryName.setText(allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME)));

						categoryId = id;
						break;

					} else {
						allCategoriesCursor.moveToNext();
					}

				}

				categoryDialog.dismiss();

			}

		});

		TextView title = (TextView) layout.findViewById(R.id.title);

		Utils.setTitleFont(title,this.context);
		title.setText(R.string.category);

		optionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(context, AddCategory.class);
				startActivity(intent);

			}
		});

		categoryAdapter.notifyDataSetChanged();
		categoryDialog.show();

	}

	Dialog templateDialog;

	// Show templates
	private void showTemplatesList() {
		// Uses the same dialog pattern as the category list, but over the templates table. Picking
		// a template copies its title, date, status, type, category, description, amount, reminder
		// and auto-pay setting into the form; the reference number and is_update are left as they
		// are. The add button opens AddTemplate.
		Context mContext =  AddEvent.this.context;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list_layout,
				(ViewGroup) findViewById(R.id.list_layout));

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setView(layout);
		templateDialog = builder.create();

		Button optionButton = (Button) layout.findViewById(R.id.menu);
		optionButton.setBackgroundResource(R.drawable.add_button_selector);
		optionButton.setVisibility(View.VISIBLE);

		ListView templateList = (ListView) layout.findViewById(R.id.list);

		String[] columns = new String[] { Template.TITLE, };
		templateCursor = managedQuery(Template.CONTENT_URI,
				Templates.PROJECTION, null, null,
				Template.DEFAULT_SORT_ORDER);

		templateCursor.moveToFirst();

		SimpleCursorAdapter templateAdapter = new SimpleCursorAdapterEventList(
				AddEvent.this, R.layout.list_item, templateCursor,
				true, false, false, columns,

				new int[] { android.R.id.text1, android.R.id.text2 });

		templateList.setAdapter(templateAdapter);

		ColorDrawable divcolor = new ColorDrawable(getResources().getColor(R.color.list_divider));

		templateList.setDivider(divcolor);
		templateList.setDividerHeight(Utils.getDipsFromPixel(8,AddEvent.this.context));

		templateList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View itemView, int position,
					long selectedId) {
				// Finds the template row whose _ID equals the clicked item id, in the same way as
				// the category list.
				templateCursor.moveToFirst();
				for (int i = 0; i < templateCursor.getCount(); i++) {

					long id = templateCursor.getLong(templateCursor
							.getColumnIndex(BaseColumns._ID));
					if (selectedId == id) {
						eventTitle.setText(templateCursor.getString(templateCursor
								.getColumnIndex(Template.TITLE)));

						DateSerializer ds = new DateSerializer(templateCursor
								.getLong(templateCursor
										.getColumnIndex(Template.EVENT_DATE)));

						year = ds.getYear();
						month = ds.getMonth();
						day = ds.getDay();

						// The paid date is reset to the template's event date.
						doneYear = year;
						doneMonth = month;
						doneDay = day;

						// Codes map to spinner positions as in onCreate. The paid-date row follows
						// the selection through the status listener.
						int statusItem = templateCursor.getInt(templateCursor.getColumnIndex(Template.STATUS));
						int typeItem = templateCursor.getInt(templateCursor.getColumnIndex(Template.TYPE));

						// 2 = unpaid, 1 = paid
						if (statusItem == 2) {
							status.setSelection(0);
							
						}
						else if (statusItem == 1){
							status.setSelection(1);
							
						}
						else{
							status.setSelection(0);
							
						}

						// 1 = payable, 2 = receivable
						if (typeItem == 1) {
							type.setSelection(0);
						}
						else if (typeItem == 2){
							type.setSelection(1);
						}
						else{
							type.setSelection(0);
						}


						categoryId = templateCursor.getLong(templateCursor.getColumnIndex(Template.CATERGORY_ID));

						// When no category row has the template's category id, categoryId keeps
						// the template's value and the label keeps its previous text.
						String catWhere = BaseColumns._ID + "=" + categoryId;
						Cursor catCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, catWhere,
								null, Category.DEFAULT_SORT_ORDER);
						if(catCursor.getCount()>0){
							catCursor.moveToFirst();
							String catName = catCursor.getString(catCursor.getColumnIndex(Category.CATERGORY_NAME));
							categoryName.setText(catName);
							categoryId = catCursor.getLong(catCursor.getColumnIndex(BaseColumns._ID));
						}

						description.setText(templateCursor.getString(templateCursor
								.getColumnIndex(Template.DESCRIPTION)));

						double templateAmount = templateCursor.getDouble(templateCursor
								.getColumnIndex(Template.AMOUNT));

						amountValue = templateAmount;

						// The template amount is shown without the currency formatting used
						// elsewhere. The pattern keeps up to three fraction digits and drops
						// trailing zeros, and dots then become the locale separator, so 12.50
						// displays as 12.5, or 12,5 with ','. amountValue holds the exact double
						// either way.
						DecimalFormat myFormatter = new DecimalFormat(
								"###.###");
						String output = myFormatter.format(templateAmount);
						String av = "" + output;

						av = av.replace(".", decimalSeparator);

						amount.setText(av);

						// Same reminder code mapping as in onCreate, except that an unknown code
						// leaves the current selection in place.
						int remind = templateCursor.getInt(templateCursor.getColumnIndex(Template.REMIND_BEFORE));

						if (remind == 1) {
							remindBefore.setSelection(0);
						}
						else if (remind == 2) {
							remindBefore.setSelection(1);
						}
						else if (remind == 3) {
							remindBefore.setSelection(2);
						}
						else if (remind == 4) {
							remindBefore.setSelection(3);
						}
						else if (remind == 6) {
							remindBefore.setSelection(4);
						}
						else if (remind == 7) {
							remindBefore.setSelection(5);
						}
						else if (remind == 8) {
							remindBefore.setSelection(6);
						}
						else if (remind == 5) {
							remindBefore.setSelection(7);
						}

						int isAutoPay = templateCursor.getInt(templateCursor.getColumnIndex(Template.IS_AUTO_PAY));

						// Unlike loading an edited row, this also unchecks the box when the
						// template has no auto pay.
						autoPayCheckBox.setChecked(isAutoPay == 1);

						// The template set the date parts directly, bypassing the pickers, so both
						// date fields are redrawn here.
						updateDate();
						updateDoneDate();

						break;
					} else {
						templateCursor.moveToNext();
					}
				}
				templateDialog.dismiss();
			}

		});

		TextView title = (TextView) layout.findViewById(R.id.title);

		Utils.setTitleFont(title,AddEvent.this.context);
		title.setText(R.string.templates);

		optionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(context, AddTemplate.class);

				startActivity(intent);

			}
		});

		templateAdapter.notifyDataSetChanged();
		templateDialog.show();
	}

	// Save Event
	private boolean saveEvent() {
		// Builds one ContentValues from the form fields and then either updates the row at the
		// intent URI plus eventId or inserts into the Event table, followed by a widget refresh.
		// It returns false, writing nothing, only when the trimmed title is empty. Title and
		// description are trimmed, but the reference number is saved as typed.
		String title = eventTitle.getText().toString().trim();

		if (title.length() == 0) {
			Toast.makeText(AddEvent.this.context,R.string.no_event_title, Toast.LENGTH_SHORT).show();
			return false;
		}

		DateSerializer createdDate = new DateSerializer();
		
		ContentValues values = new ContentValues();
		values.put(Event.TITLE, title);
		values.put(Event.AMOUNT, amountValue);

		// The event and paid dates are serialized from the date-part fields, and the paid date is
		// written even when the status is unpaid.
		DateSerializer eventDate = new DateSerializer(year, month, day, 0, 0);

		values.put(Event.EVENT_DATE, eventDate.getSerializedDate());

		DateSerializer paidDate = new DateSerializer(doneYear, doneMonth, doneDay, 0, 0);

		values.put(Event.PAID_DATE, paidDate.getSerializedDate());

		values.put(Event.CATERGORY_ID, categoryId);

		// Spinner values are mapped by comparing the selected label with the resource strings, so
		// the stored codes do not depend on the spinner position. A label that matches neither is
		// saved as unpaid.
		String statusVal = status.getSelectedItem().toString();

		// 2 = unpaid, 1 = paid
		if (statusVal.equals(resources.getString(R.string.status_unpaid))){
			values.put(Event.STATUS, 2);
		}else if (statusVal.equals(resources.getString(R.string.status_paid))){
			values.put(Event.STATUS, 1);
		}else{
			values.put(Event.STATUS, 2);
		}

		// A label that matches neither type string is saved as payable.
		String typeVal = type.getSelectedItem().toString();

		// 1 = payable, 2 = receivable
		if (typeVal.equals(resources.getString(R.string.payable))){
			values.put(Event.TYPE, 1);
		}else if (typeVal.equals(resources.getString(R.string.receivable))){
			values.put(Event.TYPE, 2);
		}else{
			values.put(Event.TYPE, 1);
		}

		values.put(Event.REFERENCE_NUMBER, referenceNo.getText().toString());

		values.put(Event.DESCRIPTION, description.getText().toString()
				.trim());

		// This is the inverse of the load mapping: the three-, four- and five-day entries save as
		// 6, 7 and 8, and the week entry saves as 5. A label that matches nothing saves 1, no
		// reminder.
		String remind = remindBefore.getSelectedItem().toString();

		if (remind.equals(resources.getString(R.string.remind_before_no_reminder))) {
			values.put(Event.REMIND_BEFORE, 1);
		}
		else if (remind.equals(resources.getString(R.string.remind_before_same_day))) {
			values.put(Event.REMIND_BEFORE, 2);
		}
		else if (remind.equals(resources.getString(R.string.remind_before_one_day))) {
			values.put(Event.REMIND_BEFORE, 3);
		}
		else if (remind.equals(resources.getString(R.string.remind_before_two_days))) {
			values.put(Event.REMIND_BEFORE, 4);
		}
		else if (remind.equals(resources.getString(R.string.remind_before_three_days))) {
			values.put(Event.REMIND_BEFORE, 6);
		}
		else if (remind.equals(resources.getString(R.string.remind_before_four_days))) {
			values.put(Event.REMIND_BEFORE, 7);
		}
		else if (remind.equals(resources.getString(R.string.remind_before_five_days))) {
			values.put(Event.REMIND_BEFORE, 8);
		}
		else if (remind.equals(resources.getString(R.string.remind_before_week))) {
			values.put(Event.REMIND_BEFORE, 5);
		}else{
			values.put(Event.REMIND_BEFORE, 1);
			
		}

		// The reminder date is derived from the code just put and the serialized event date, so
		// this line must follow both of those puts.
		long reminderDate = Utils.calculateReminderDate(values.getAsInteger(Event.REMIND_BEFORE), eventDate.getSerializedDate());
		values.put(Event.REMINDER_DATE, reminderDate);

		// The created-date column is written on every save, updates included.
		values.put(Event.CREATED_DATE, createdDate.getSerializedDate());

		if (autoPayCheckBox.isChecked()) {
			values.put(Event.IS_AUTO_PAY, 1);
		}
		else{
			values.put(Event.IS_AUTO_PAY, 0);
		}

		if (is_update) {
			Uri finalUri = ContentUris.withAppendedId(getIntent().getData(), eventId);
			getContentResolver().update(finalUri, values, null, null);
		}else{
			getContentResolver().insert(Event.CONTENT_URI, values);
		}

		updateWidget();

		return true;
	}

	/**
	 * Edits and new events share saveEvent, which chooses update or insert from is_update.
	 */
	private boolean updateEvent() {
		return saveEvent();
	}

	/**
	 * Inflates event_option_menu, adds alternative actions from activities that match the data
	 * URI, and hides delete and share until an existing event is loaded.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.event_option_menu, menu);

		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE,
				0, 0, new ComponentName(this,
						AddEvent.class), null, intent, 0, null);

		if (!is_update) {
			MenuItem delete = menu.findItem(R.id.menu_delete);
			delete.setEnabled(false);
			delete.setVisible(false);

			MenuItem share = menu.findItem(R.id.menu_share);
			share.setEnabled(false);
			share.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The URI is built before the switch. For a new event, eventId is 0, but delete is hidden
		// in that case.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);

		switch (item.getItemId()) {
		case R.id.menu_cancel:
			finish();
			return true;
		case R.id.menu_delete:
			getContentResolver().delete(uri, null, null);
			updateWidget();
			finish();
			return true;
		case R.id.menu_save:
			save.performClick();
			return true;
		case R.id.menu_share:
			// The share text is built from what the form shows, so the amount keeps its display
			// formatting and the status and type appear as their labels.
			String m = Utils.getMonthShortName(month,context);
			String eventDate = new StringBuilder().append(day).append("  ").append(m)
					.append("  ").append(year).toString();

			String notes = "Name : " + eventTitle.getText().toString()
					+ "\n" + "Date : " + eventDate + "\n" + "Amount : "
					+ amount.getText().toString() + "\n" + "Category : "
					+ categoryName.getText().toString() + "\n" + "Status : "
					+ status.getSelectedItem().toString() + "\n" + "Type : "
					+ type.getSelectedItem().toString() + "\n\n"
					+ description.getText().toString();

			String title = eventTitle.getText().toString();

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, notes);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);

			// The chooser lists apps that accept plain text, and the event title goes in as the
			// subject.
			startActivity(Intent.createChooser(sendIntent,getResources().getString(R.string.menu_share)));

			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Broadcasts an app-widget update to WidgetProvider with the ids of every placed widget, so
	 * the widgets redraw after a change.
	 */
	void updateWidget() {
		Intent updateIntent = new Intent(this, WidgetProvider.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));  
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);  
		sendBroadcast(updateIntent);
	}
	
	/**
	 * Runs the auto-pay pass in Utils every time this screen pauses, including when it opens the
	 * calculator or finishes.
	 */
	@Override
    protected void onPause() {
    	super.onPause();
    	
    	Utils.updateAutoPayEvents(getBaseContext());
    }



	/**
	 * Section of popup menu
	 */

	PopupWindow popupWindowMenu;
	/**
	 * Entries in "label::string resource id" form. They are filled only in edit mode, before
	 * popupWindowMenu() reads them.
	 */
	String[] popUpContents;

	/**
	 * Builds a focusable popup that holds a list of popUpContents, with item clicks routed to this
	 * activity's onItemClick. Its width is 160 passed through Utils.getDipsFromPixel, and its
	 * height wraps the content.
	 */
	public PopupWindow popupWindowMenu() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(AddEvent.this);

		// the drop down list is a list view
		ListView listViewMenu = new ListView(AddEvent.this);

		// set our adapter and pass our pop up window contents
		listViewMenu.setAdapter(menuAdapter(popUpContents));

		// set the item click listener
		listViewMenu.setScrollingCacheEnabled(false);
		listViewMenu.setOnItemClickListener(this);

		// some other visual settings
		popupWindow.setFocusable(true);
		popupWindow.setWidth(Utils.getDipsFromPixel(160,this.getBaseContext()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewMenu);

		return popupWindow;
	}

	/**
	 * adapter where the list values will be set
	 */
	private ArrayAdapter<String> menuAdapter(String menuArray[]) {

		// Each row is a new white TextView. The entry is split at "::", so the label is displayed
		// and the resource id string becomes the view's tag. An entry without "::" throws
		// ArrayIndexOutOfBoundsException at item[1].
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				AddEvent.this, android.R.layout.simple_list_item_1, menuArray) {

			@Override
			public View getView(int position, View convertView,
								ViewGroup parent) {

				// setting the ID and text for every items in the list
				String[] item = getItem(position).split("::");
				String text = item[0];
				String id = item[1];

				// visual settings for the list item
				TextView listItem = new TextView(AddEvent.this);

				listItem.setText(text);
				listItem.setTag(id);
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);

				return listItem;
			}
		};

		return adapter;
	}

	/**
	 * on pop up list menu item click, delete or share the event
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// A short fade marks the tap before the popup closes.
		Animation fade = AnimationUtils.loadAnimation(view.getContext(),
				android.R.anim.fade_in);

		fade.setDuration(10);
		view.startAnimation(fade);

		// close the pop up list
		popupWindowMenu.dismiss();

		// The tag set in menuAdapter parses back to the string resource id of the entry.
		int selectedTag = Integer.parseInt(view.getTag().toString());

		// Delete removes the row at the intent URI plus eventId, refreshes the widgets and closes
		// the screen. Share builds the same text as the share menu item.
		if (selectedTag == R.string.menu_delete){
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
			getContentResolver().delete(uri, null, null);
			updateWidget();
			finish();
		}else if (selectedTag == R.string.menu_share){
			String m = Utils.getMonthShortName(month, context);
			String eventDate = new StringBuilder().append(day).append("  ").append(m)
					.append("  ").append(year).toString();

			String notes = "Name : " + eventTitle.getText().toString()
					+ "\n" + "Date : " + eventDate + "\n" + "Amount : "
					+ amount.getText().toString() + "\n" + "Category : "
					+ categoryName.getText().toString() + "\n" + "Status : "
					+ status.getSelectedItem().toString() + "\n" + "Type : "
					+ type.getSelectedItem().toString() + "\n\n"
					+ description.getText().toString();

			String title = eventTitle.getText().toString();

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, notes);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);

			startActivity(Intent.createChooser(sendIntent,getResources().getString(R.string.menu_share)));
		}
	}

	/**
	 * Ad section
	 */
	AdView mAdView;

}
