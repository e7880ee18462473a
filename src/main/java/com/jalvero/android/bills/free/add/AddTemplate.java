/*
 * Lets the user create or edit a bill template, a form of title, amount, date, category, status,
 * type, reminder, description and auto-pay flag that is written through the content resolver.
 * onCreate builds the spinners and listeners, then fills the form from the template row named by
 * the "_id" extra. After that, optional category and date extras override those fields. The amount
 * field round-trips through the calculator via startActivityForResult and onActivityResult, and
 * the category field opens a cursor-backed dialog list. saveTemplate turns widget state back into
 * stored codes and inserts or updates depending on is_update, while the popup menu shown only in
 * edit mode deletes the row.
 */
package com.jalvero.android.bills.free.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.jalvero.android.bills.free.R;
import com.jalvero.android.bills.free.SimpleCursorAdapterCategoryList;
import com.jalvero.android.bills.free.Templates;
import com.jalvero.android.bills.free.Utils;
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
 * Add/Edit Template Activity
 * 
 * 
 */

public class AddTemplate extends Activity implements OnItemClickListener {

	/**
	 * Variables
	 */

	AdView mAdView;

	EditText eventTitle;
	/**
	 * Category row id written with the template; 0 stays while the label reads no_category, and it
	 * is replaced when a category is loaded, passed in or picked from the list.
	 */
	long categoryId = 0;
	EditText amount;
	EditText date;
	/**
	 * Selected date, with month zero-based as Calendar and DatePicker use it; set from today, then
	 * from the edited row or the date extra, then from the picker, and read by updateDate and
	 * saveTemplate.
	 */
	int year;
	int month;
	int day;
	EditText description;
	Spinner remindBefore;
	Button save;
	Button saveAndNew;
	Button cancel;
	Button template;
	Spinner status;
	Spinner type;
	/**
	 * True only after an existing template was loaded; it makes saveTemplate update the row at the
	 * intent URI plus templateId instead of inserting, and it turns on the delete menu.
	 */
	boolean is_update;
	long templateId;
	private Resources resources;
	Context context;
	/**
	 * Locale decimal character used to convert between the shown amount and the dot form that
	 * Double.parseDouble and the calculator take.
	 */
	String decimalSeparator = "";
	EditText categoryName;
	PopupWindow popupWindowMenu;
	/**
	 * Menu entries as label::resourceId strings, split back apart by menuAdapter.
	 */
	String[] popUpContents;
	CheckBox autoPayCheckBox;
	/**
	 * Held in a field so the list click listener can walk the same cursor the adapter shows.
	 */
	Cursor allCategoriesCursor;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_event);

		Intent intent = this.getIntent();

		MobileAds.initialize(this.getBaseContext(),
				new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(InitializationStatus initializationStatus) {
					}
				});
		// The ad view stays hidden until an ad loads and hides again on failure; any exception
		// here is only printed, so the rest of the form still builds.
		try {
			mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			this.mAdView.setAdListener(new AdListener() {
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
		// Update and delete append templateId to this URI, and the edit query reads from it. A
		// missing URI must therefore default to the template table before any of them run.
		if (intent.getData() == null) {
			intent.setData(Template.CONTENT_URI);
		}

		context = this;
		resources = getResources();

		// Separator comes from the default locale, e.g. ',' where amounts are written as 12,5.
		DecimalFormatSymbols sym = new DecimalFormatSymbols();
		decimalSeparator = sym.getDecimalSeparator() + "";

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.templates);

		Button back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AddTemplate.this.finish();
			}
		});

		eventTitle = (EditText) findViewById(R.id.event_title);
		date = (EditText) findViewById(R.id.event_date);
		categoryName = (EditText) findViewById(R.id.category_name);
		categoryName.setText(R.string.no_category);
		categoryName.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				showCategoriesList();
			}
		});
		amount = (EditText) findViewById(R.id.amount);
		amount.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showCalculator();
			}

		});
		description = (EditText) findViewById(R.id.description);
		remindBefore = (Spinner) findViewById(R.id.remind);

		ArrayList<String> remindBeforeItems = new ArrayList<String>();
		remindBeforeItems.add(resources
				.getString(R.string.remind_before_no_reminder));
		remindBeforeItems.add(resources
				.getString(R.string.remind_before_same_day));
		remindBeforeItems.add(resources
				.getString(R.string.remind_before_one_day));
		remindBeforeItems.add(resources
				.getString(R.string.remind_before_two_days));
		remindBeforeItems.add(resources
				.getString(R.string.remind_before_three_days));
		remindBeforeItems.add(resources
				.getString(R.string.remind_before_four_days));
		remindBeforeItems.add(resources
				.getString(R.string.remind_before_five_days));
		remindBeforeItems
				.add(resources.getString(R.string.remind_before_week));

		ArrayAdapter<String> remindAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, remindBeforeItems);
		remindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindBefore.setAdapter(remindAdapter);
		// Positions follow the order the items were added: 0 is no reminder, 1 is same day, and so
		// on through 7, one week.
		remindBefore.setSelection(1); // same day is default
		TableRow doneDateRow = (TableRow) findViewById(R.id.event_done_row);
		doneDateRow.setVisibility(View.GONE);
		save = (Button) findViewById(R.id.save);
		saveAndNew = (Button) findViewById(R.id.saveandnew);
		cancel = (Button) findViewById(R.id.cancel);

		// initializing date:
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		status = (Spinner) findViewById(R.id.task_status);
		ArrayList<String> statusItems = new ArrayList<String>();
		statusItems.add(resources.getString(R.string.status_unpaid));
		statusItems.add(resources.getString(R.string.status_paid));

		ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, statusItems);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		status.setAdapter(statusAdapter);
		status.setSelection(0); // default

		type = (Spinner) findViewById(R.id.type);
		ArrayList<String> typeItems = new ArrayList<String>();
		typeItems.add(resources.getString(R.string.payable));
		typeItems.add(resources.getString(R.string.receivable));

		// Dropdown rows are tinted by position, 0 with the payable colour and 1 with the
		// receivable colour, matching the order of typeItems.
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, typeItems) {
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);

				CheckedTextView tv = (CheckedTextView) view;
				if (tv != null) {
					if (position == 0) {
						// payable
						tv.setTextColor(AddTemplate.this.resources
								.getColor(R.color.payable));
					} else if (position == 1) {
						// receivable
						tv.setTextColor(AddTemplate.this.resources
								.getColor(R.color.receivable));
					}
					return tv;
				} else {
					return view;
				}

			}

		};

		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(typeAdapter);
		type.setSelection(0); // default

		autoPayCheckBox = (CheckBox) findViewById(R.id.auto_pay);

		// populate if edit of an existing template
		if (intent.hasExtra("_id")) {
			// The _id extra arrives as a string and is bound as a query argument against the
			// intent URI.
			String where = "_id = ?";
			String[] whereArgs = new String[] { getIntent().getStringExtra("_id") };

			// query the template being edited
			Cursor templateCursor = managedQuery(getIntent().getData(),
					Templates.PROJECTION, where, whereArgs,
					Template.DEFAULT_SORT_ORDER);

			// An id with no matching row leaves the form in add mode with its defaults.
			if (templateCursor.getCount() > 0) {
				templateCursor.moveToFirst();

				is_update = true;
				templateId = templateCursor
						.getLong(templateCursor
								.getColumnIndex("_id"));
				eventTitle.setText(templateCursor.getString(templateCursor
						.getColumnIndex(Template.TITLE)));

				// The stored date is a long that DateSerializer splits into the year, month and
				// day fields later shown by updateDate.
				DateSerializer ds = new DateSerializer(
						templateCursor.getLong(templateCursor
								.getColumnIndex(Template.EVENT_DATE)));
				year = ds.getYear();
				month = ds.getMonth();
				day = ds.getDay();

				// task status:
				int curStatus = templateCursor.getInt(templateCursor
						.getColumnIndex(Template.STATUS));

				int curType = templateCursor.getInt(templateCursor
						.getColumnIndex(Template.TYPE));

				// Stored status codes map to spinner positions: 2 (unpaid) to 0 and 1 (paid) to 1,
				// and any other code falls back to unpaid; this is the inverse of the mapping in
				// saveTemplate.
				if (curStatus == 2) {
					status.setSelection(0);
				} else if (curStatus == 1) {
					status.setSelection(1);
				} else {
					status.setSelection(0);
				}

				// Type codes map as 1 (payable) to position 0 and 2 (receivable) to position 1;
				// others fall back to payable.
				if (curType == 1) {
					type.setSelection(0);
				} else if (curType == 2) {
					type.setSelection(1);
				} else {
					type.setSelection(0);
				}

				// category
				categoryId = templateCursor.getLong(templateCursor
						.getColumnIndex(Template.CATERGORY_ID));
				// The id is concatenated into the selection; if no category row matches, the label
				// keeps no_category while categoryId still holds the stored id.
				String catwhere = "_id=" + categoryId;

				Cursor categoryCursor = managedQuery(Category.CONTENT_URI,
						CategoryList.PROJECTION, catwhere, null,
						Category.DEFAULT_SORT_ORDER);

				if (categoryCursor.getCount() > 0) {
					categoryCursor.moveToFirst();
					categoryName.setText(categoryCursor.getString(categoryCursor
							.getColumnIndex(Category.CATERGORY_NAME)));
				}

				double dv = templateCursor.getDouble(templateCursor
						.getColumnIndex(Template.AMOUNT));
				// The pattern has no grouping and at most three fraction digits, so 1234.5 shows
				// as 1234.5 and 12.3456 as 12.346; any remaining dot is then swapped for the
				// locale separator.
				DecimalFormat myFormatter = new DecimalFormat("###.###");
				String formatted = myFormatter.format(dv);
				formatted = formatted.replace(".", decimalSeparator);

				amount.setText(formatted);

				description.setText(templateCursor.getString(templateCursor
						.getColumnIndex(Template.DESCRIPTION)));

				// remind before
				int remindBeforeVal = templateCursor.getInt(templateCursor
						.getColumnIndex(Template.REMIND_BEFORE));

				// Reminder codes are not in spinner order: 1 to 4 map to positions 0 to 3, 6, 7
				// and 8 map to positions 4 to 6, and 5 (a week) maps to position 7. For example, a
				// stored 6 selects three days. Other codes keep the same-day default.
				if (remindBeforeVal == 1) {
					// no reminder
					remindBefore.setSelection(0);
				} else if (remindBeforeVal == 2) {
					// same day
					remindBefore.setSelection(1);
				} else if (remindBeforeVal == 3) {
					// one day
					remindBefore.setSelection(2);
				} else if (remindBeforeVal == 4) {
					// two days
					remindBefore.setSelection(3);
				} else if (remindBeforeVal == 6) {
					// three days
					remindBefore.setSelection(4);
				} else if (remindBeforeVal == 7) {
					// four days
					remindBefore.setSelection(5);
				} else if (remindBeforeVal == 8) {
					// five days
					remindBefore.setSelection(6);
				} else if (remindBeforeVal == 5) {
					// a week before
					remindBefore.setSelection(7);
				}

				int isAutoPay = templateCursor.getInt(templateCursor
						.getColumnIndex(Template.IS_AUTO_PAY));

				if (isAutoPay == 1) {
					autoPayCheckBox.setChecked(true);
				}

				// Relabelling the save button only marks edit mode visually; the click handler
				// still branches on is_update.
				save.setText(resources.getString(R.string.update));

			}

		}

		// preselect a category passed in the intent:
		if (intent.hasExtra(Event.CATERGORY_ID)) {
			// Runs after the edit block, so a passed category overrides the edited template's
			// category label and id; an unknown id changes nothing.
			String where = "_id=?";
			String[] whereArgs = new String[] { getIntent().getStringExtra(
					Event.CATERGORY_ID) };

			Cursor categoryCursor = managedQuery(Category.CONTENT_URI,
					CategoryList.PROJECTION, where, whereArgs,
					Category.DEFAULT_SORT_ORDER);

			if (categoryCursor.getCount() > 0) {
				categoryCursor.moveToFirst();
				categoryName.setText(categoryCursor.getString(categoryCursor
						.getColumnIndex(Category.CATERGORY_NAME)));
				categoryId = categoryCursor.getLong(categoryCursor.getColumnIndex("_id"));
			}
		}

		// Also runs after the edit block, so it overrides a loaded date; the extra must be a
		// decimal string of milliseconds, as Long.parseLong takes.
		if (intent.hasExtra("date")) {
			long millis = Long.parseLong(intent.getStringExtra("date"));

			DateSerializer ds = new DateSerializer(millis);
			year = ds.getYear();
			month = ds.getMonth();
			day = ds.getDay();

		}

		date.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// If the default dialog constructor throws, the picker is retried with the Holo
				// dialog theme; both write back through dateSetListener.
				try {
					new DatePickerDialog(context, dateSetListener, year, month,
							day).show();

				} catch (Exception e) {
					new DatePickerDialog(context,
							android.R.style.Theme_Holo_Dialog, dateSetListener,
							year, month, day).show();

				}

			}
		});
		save.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Both branches end in saveTemplate, and the activity closes only when validation
				// passed and the write was issued.
				if (is_update) {
					if (updateTemplate()) {
						AddTemplate.this.finish();
					}
				} else {
					if (saveTemplate()) {
						AddTemplate.this.finish();
					}

				}

			}
		});

		saveAndNew.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// In edit mode this button saves nothing: it drops edit mode and relabels the
				// buttons, so the next save inserts the current form as a new template.
				if (is_update) {
					is_update = false;
					save.setText(R.string.save);
					saveAndNew.setText(R.string.saveandnew);
				} else {
					// After a successful insert the activity is replaced by a fresh one with no
					// extras, which gives an empty form.
					if (saveTemplate()) {

						AddTemplate.this.finish();
						Intent i = new Intent(getBaseContext(),
								AddTemplate.class);
						startActivity(i);
					}
				}

			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				AddTemplate.this.finish();

			}
		});

		Button templates = (Button) findViewById(R.id.template);
		templates.setVisibility(View.GONE); // hide it here

		// Called after every date source above so the field shows the final year, month and day.
		updateDate();

		// show the menu only when editing an existing template
		if (is_update) {
			// Each entry packs its label with the resource id that serves as its command code,
			// which onItemClick compares against.
			List<String> items = new ArrayList<String>();

			items.add(getString(R.string.menu_delete) + "::"
					+ R.string.menu_delete);

			popUpContents = new String[items.size()];
			items.toArray(popUpContents);

			// popup window for the delete menu
			popupWindowMenu = popupWindowMenu();

			Button menu = (Button) findViewById(R.id.menu);
			menu.setVisibility(View.VISIBLE);
			menu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The x offset of -1 places the popup one pixel left of the menu button's
					// edge.
					popupWindowMenu.showAsDropDown(v, -1, 0);
				}
			});
		}

	}

	/**
	 * Opens the calculator in payment mode, passing the current amount in dot form when the field
	 * is not empty; request code 1888 is matched in onActivityResult.
	 */
	private void showCalculator() {
		// Send calc activity information to show payment calculator
		Intent intent = new Intent(context, Calculator.class);
		intent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		if (amount.getText().toString().length() > 0) {
			intent.putExtra(Event.AMOUNT, amount.getText().toString()
					.replace(decimalSeparator, "."));
		}

		startActivityForResult(intent, 1888);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 1889 for request 1888 is taken; the returned value is in dot form and
		// is converted to the locale separator for display.
		if (requestCode == 1888 && resultCode == 1889) {
			String value = (String) data.getExtras().get("value");
			amount.setText(value.replace(".", decimalSeparator));
		}
	}

	/**
	 * The picker callback stores the choice in the shared date fields and refreshes the text;
	 * month stays zero-based, as DatePicker gives it.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int yearSelected,
				int monthOfYear, int dayOfMonth) {

			year = yearSelected;
			month = monthOfYear;
			day = dayOfMonth;

			updateDate();

		}

	};

	/**
	 * Shows the selected date in the date field.
	 */
	private void updateDate() {

		// The text reads day, short month name and year, separated by two spaces.
		String shortMonthName = Utils.getMonthShortName(month, context);

		StringBuilder days = new StringBuilder().append(day).append("  ")
				.append(shortMonthName).append("  ").append(year);

		date.setText(days.toString());

	}

	/**
	 * Shows every category in a dialog. Picking one sets the label and categoryId, and the
	 * dialog's header button opens AddCategory.
	 */
	protected void showCategoriesList() {

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View list_layout = li.inflate(R.layout.list_layout,
				(ViewGroup) findViewById(R.id.list_layout));

		Button menu = (Button) list_layout.findViewById(R.id.menu);
		menu.setBackgroundResource(R.drawable.add_button_selector);
		menu.setVisibility(View.VISIBLE);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(list_layout);
		final Dialog dialog = builder.create();

		final ListView list = (ListView) list_layout.findViewById(R.id.list);

		String[] from = new String[] { Category.CATERGORY_NAME };

		// managedQuery ties the cursor's lifecycle to the activity; the cursor is moved to its
		// first row before the adapter takes it.
		allCategoriesCursor = managedQuery(Category.CONTENT_URI,
				CategoryList.PROJECTION, null, null,
				Category.DEFAULT_SORT_ORDER);
		allCategoriesCursor.moveToFirst();

		SimpleCursorAdapter adapter = new SimpleCursorAdapterCategoryList(this,
				R.layout.list_item, allCategoriesCursor, from, new int[] {
						android.R.id.text1, android.R.id.text2, });

		list.setAdapter(adapter);
		list.setDivider(new ColorDrawable(getResources().getColor(
				R.color.list_divider)));
		list.setDividerHeight(Utils.getDipsFromPixel(8, context));
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long selectedId) {

				// The id passed in is the adapter's row id. The loop walks the cursor from its
				// start to the row whose _id equals it; if none matches, the selection is left
				// unchanged but the dialog still closes.
				allCategoriesCursor.moveToFirst();
				for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
					long catId = allCategoriesCursor.getLong(allCategoriesCursor
							.getColumnIndex("_id"));

					if (selectedId == catId) {
						categoryName
								.setText(allCategoriesCursor
										.getString(allCategoriesCursor
												.getColumnIndex(Category.CATERGORY_NAME)));

						categoryId = catId;
						break;
					} else {
						allCategoriesCursor.moveToNext();
					}
				}

				dialog.dismiss();

			}

		});

		TextView title = (TextView) list_layout.findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.category);

		// The dialog's own header button opens AddCategory; the form's menu button keeps its
		// delete menu.
		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts AddCategory over the open dialog, which is not dismissed.
				Intent i = new Intent(context, AddCategory.class);
				startActivity(i);

			}

		});

		adapter.notifyDataSetChanged();
		dialog.show();
	}

	/**
	 * Save Template to Database
	 * 
	 */

	private boolean saveTemplate() {
		// Validates the form and writes it. It returns false after a toast when the title is blank
		// or the amount is empty, unparsable or not above zero, and returns true once the insert
		// or update was sent.
		String title = eventTitle.getText().toString().trim();
		if (title.length() == 0) {
			Toast.makeText(context, R.string.no_event_title, Toast.LENGTH_SHORT)
					.show();

			return false;
		}

		// Built with no arguments; its serialized value is stored as CREATED_DATE on insert and
		// update alike.
		DateSerializer ds = new DateSerializer();

		ContentValues values = new ContentValues();
		values.put(Template.TITLE, title);

		String amt = amount.getText().toString();

		if (amt.trim().equals("")) {
			Toast.makeText(context, R.string.invalid_amount,
					Toast.LENGTH_SHORT).show();

			return false;
		}

		// The amount is converted to dot form first: with separator ',', "12,5" becomes "12.5",
		// parses to 12.5 and is stored as that string, while "0" or "-3" fail the check below.
		amt = amt.replace(decimalSeparator, ".");

		try {
			double parsedDouble = Double.parseDouble(amt);
			if (parsedDouble <= 0) {
				Toast.makeText(context, R.string.invalid_amount,
						Toast.LENGTH_SHORT).show();
				return false;
			}

			values.put(Template.AMOUNT, amt);

		} catch (Exception e) {
			Toast.makeText(context, R.string.invalid_amount,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// The stored date is built from the shared date fields, with the two trailing arguments
		// set to zero.
		DateSerializer eventDate = new DateSerializer(year, month, day, 0, 0);

		values.put(Template.EVENT_DATE, eventDate.getSerializedDate());
		values.put(Template.CATERGORY_ID, categoryId);
		// check status
		String stat = status.getSelectedItem().toString();

		// Spinner choices are turned back into codes by comparing the shown text with the same
		// resources that filled them: unpaid gives 2 and paid gives 1; payable gives 1 and
		// receivable gives 2.
		if (stat.equals(resources.getString(R.string.status_unpaid))) {
			values.put(Template.STATUS, 2);
		} else if (stat.equals(resources.getString(R.string.status_paid))) {
			values.put(Template.STATUS, 1);
		} else {
			values.put(Template.STATUS, 2);
		}

		stat = type.getSelectedItem().toString();

		if (stat.equals(resources.getString(R.string.payable))) {
			values.put(Template.TYPE, 1);
		} else if (stat.equals(resources.getString(R.string.receivable))) {
			values.put(Template.TYPE, 2);
		} else {
			values.put(Template.TYPE, 1);
		}

		stat = remindBefore.getSelectedItem().toString();
		// Reminder codes mirror the load mapping in onCreate, with a week stored as 5 and three to
		// five days as 6 to 8; unmatched text stores 1, no reminder.
		if (stat.equals(resources.getString(R.string.remind_before_no_reminder))) {
			// none
			values.put(Template.REMIND_BEFORE, 1);
		} else if (stat.equals(resources.getString(R.string.remind_before_same_day))) {
			// same day
			values.put(Template.REMIND_BEFORE, 2);
		} else if (stat.equals(resources.getString(R.string.remind_before_one_day))) {
			// one day before
			values.put(Template.REMIND_BEFORE, 3);
		} else if (stat.equals(resources.getString(R.string.remind_before_two_days))) {
			// two days before
			values.put(Template.REMIND_BEFORE, 4);
		} else if (stat.equals(resources.getString(R.string.remind_before_three_days))) {

			values.put(Template.REMIND_BEFORE, 6);
		} else if (stat.equals(resources.getString(R.string.remind_before_four_days))) {
			values.put(Template.REMIND_BEFORE, 7);
		} else if (stat.equals(resources.getString(R.string.remind_before_five_days))) {
			values.put(Template.REMIND_BEFORE, 8);
		} else if (stat.equals(resources.getString(R.string.remind_before_week))) {
			// a week before
			values.put(Template.REMIND_BEFORE, 5);
		} else {
			values.put(Template.REMIND_BEFORE, 1);
		}

		values.put(Template.DESCRIPTION, description.getText().toString().trim());

		values.put(Template.CREATED_DATE, ds.getSerializedDate());

		if (autoPayCheckBox.isChecked()) {
			values.put(Template.IS_AUTO_PAY, 1);
		} else {
			values.put(Template.IS_AUTO_PAY, 0);
		}

		// An update targets the intent data URI with templateId appended, which is why onCreate
		// defaults that URI; an insert always goes to Template.CONTENT_URI.
		if (is_update) {
			Uri templateUri = ContentUris.withAppendedId(getIntent().getData(),
					templateId);

			this.getContentResolver().update(templateUri, values, null, null);

		} else {

			this.getContentResolver().insert(Template.CONTENT_URI,
					values);

		}

		return true;
	}

	/**
	 * Update the template
	 * 
	 */

	private boolean updateTemplate() {

		// Edit saves reuse saveTemplate, which picks the update branch because is_update is true.
		return saveTemplate();

	}

	/**
	 * Builds the pop up menu holding the delete action.
	 */
	public PopupWindow popupWindowMenu() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listView = new ListView(this);

		// set our adapter and pass our pop up window contents
		listView.setBackgroundColor(Color.parseColor("#E6E6E6"));
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.list_divider)));
		listView.setDividerHeight(1);
		// Rows come from popUpContents, so it must be filled before this is called, as onCreate
		// does.
		listView.setAdapter(menuAdapter(popUpContents));

		// set the item click listener
		listView.setScrollingCacheEnabled(false);
		// Item clicks go to this activity's onItemClick.
		listView.setOnItemClickListener(this);

		// some other visual settings
		popupWindow.setFocusable(true);
		// The width is 160 converted through Utils.getDipsFromPixel; the height wraps the
		// single-entry list.
		popupWindow
				.setWidth(Utils.getDipsFromPixel(160, getBaseContext()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listView);

		return popupWindow;
	}

	/**
	 * Builds an adapter that splits each label::id entry, shows the label and keeps the id as the
	 * row view's tag; a new TextView is built on every call rather than reusing convertView.
	 */
	private ArrayAdapter<String> menuAdapter(String popUpContents[]) {

		// setting the ArrayAdapter constructor with three parameters,
		// the third parameter is the actual String[] array
		// which contents were passed  to this function by popUpContents
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, popUpContents) {

			public View getView(int position, View convertView, ViewGroup parent) {
				String[] menuData = getItem(position).split("::");
				String title = menuData[0];
				String menuId = menuData[1];

				TextView item = new TextView(AddTemplate.this);

				item.setText(title);
				item.setTag(menuId);
				item.setTextSize(20);
				item.setPadding(10, 10, 10, 10);
				item.setTextColor(Color.parseColor("#3E3E3E"));
				return item;

			}
		};

		return adapter;
	}

	/**
	 * Handles popup menu clicks by closing the popup and reading back the tag set by menuAdapter.
	 * For the delete entry, it deletes the row at the intent URI plus templateId and finishes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Animation anim = AnimationUtils.loadAnimation(view.getContext(),
				android.R.anim.fade_in);
		// A 10 ms fade-in gives brief touch feedback as the popup closes.
		anim.setDuration(10);
		view.startAnimation(anim);

		popupWindowMenu.dismiss();

		int selection = Integer.parseInt(view.getTag().toString());

		if (selection == R.string.menu_delete) {
			Uri templateUri = ContentUris.withAppendedId(getIntent().getData(),
					templateId);
			this.getContentResolver().delete(templateUri, null, null);
			this.finish();

		}

	}

}
