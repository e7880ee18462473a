/*
 * Shows the home screen of a bills tracker: payable, receivable and net totals, three collapsible
 * sections listing unpaid bills (status 2) due before this month, this month and next month, and a
 * count of paid bills (status 1). When a password is stored, onCreate holds back loadContent and
 * setAlarm until the user enters it correctly. Tapping a bill opens a dialog to mark it paid, edit
 * it or delete it; changes are written through the content resolver, followed by loadContent and a
 * widget refresh. loadContent fills statusMap, which showContextMenu reads, and the field eventId
 * passes the chosen bill to the date-picker callbacks. The activity also runs the ad consent flow
 * before the ads SDK starts and asks once per instance for notification permission on newer
 * Android versions.
 */
package com.jalvero.android.bills.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.jalvero.android.bills.free.add.AddEvent;
import com.jalvero.android.bills.free.db.Category;
import com.jalvero.android.bills.free.db.DBProvider;
import com.jalvero.android.bills.free.db.DateSerializer;
import com.jalvero.android.bills.free.db.Event;
import com.jalvero.android.bills.free.reminder.AlarmScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class Main extends Activity implements OnItemClickListener {

	Button buttonShowDropDown;
	PopupWindow popupWindowMenu;
	String TAG = "MainActivity.java";
	/**
	 * Menu entries in "title::id" form; menuAdapter shows the part before "::" and keeps the
	 * number after it as the row tag.
	 */
	String popUpContents[];
	Dialog passwordDialog;
	EditText passwordText;
	/**
	 * Set after a wrong password so the rebuilt dialog shows the incorrect-password text and the
	 * hint toast; reset on success.
	 */
	boolean isIncorrectPassword = false;
	/**
	 * True while the password dialog is up, so onResume does not load the bill lists behind it,
	 * and onCreate does not stack a second dialog.
	 */
	boolean isPasswordDialogVisible = false;
	/**
	 * Cursor of unpaid bills dated before the current month; kept as a field so the header click
	 * listener can read its count and the next loadContent can close it.
	 */
	Cursor prevMonthCursor = null;

	/**
	 * Expanded state of each section; loadContent inverts these and then clicks the headers, so a
	 * reload keeps the state the user left.
	 */
	boolean isPrevMonthVisible = false;
	boolean isPresentMonthVisible = false;
	boolean isNextMonthVisible = false;

	/**
	 * Maps event _id to status for every row loaded into the three sections; showContextMenu
	 * offers "mark as paid" only for ids mapped to 2.
	 */
	HashMap<Long, Integer> statusMap = new HashMap<Long, Integer>();

	/**
	 * Set to this activity in onCreate and used by the listeners, dialogs and preference lookups.
	 */
	Context context;

	AlertDialog.Builder builder;
	/**
	 * Guards initializeMobileAdsSdk, which can be reached both from the consent callback and from
	 * the direct check in requestConsentForm; only the first call proceeds.
	 */
	private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
	private ConsentInformation consentInformation;
	/**
	 * Limits the consent-info request to one per activity instance, even when onCreate runs again
	 * after a wrong password.
	 */
	boolean isConsentFormShown = false;
	AdView mAdView;
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private static final int NOTIFICATION_PERMISSION_CONSTANT = 100;

	/**
	 * Makes CheckNotificationPermissions run its checks only once per instance, although
	 * loadContent calls it on every reload.
	 */
	boolean isNotificationPermissionCheck = false;
	/**
	 * Kept as fields for the same reasons as prevMonthCursor: header listeners read their counts
	 * and each reload closes them first.
	 */
	Cursor presentMonthCursor, nextMonthCursor;
	Resources resources;

	LinearLayout prevMonthList, presentMonthList, nextMonthList;

	TextView prevMonth, presentMonth, nextMonth;
	View prevMonthLine, presentMonthLine, nextMonthLine;

	TextView prevMonthNoBills, presentMonthNoBills, nextMonthNoBills;
	/**
	 * Request code used when the app details settings screen is opened from the notification
	 * dialog.
	 */
	private static final int REQUEST_PERMISSION_SETTING_1 = 101;
	/**
	 * Id of the bill being marked paid; set before the date picker opens and read in its onDateSet
	 * callback, so a later selection overwrites it.
	 */
	long eventId;

	/**
	 * Builds the layout, starts the consent flow, sets up the dropdown menu and the add button,
	 * and collapses all sections. With no stored password it loads content and schedules alarms at
	 * once. Otherwise it shows a non-cancelable password dialog. A correct entry does the same
	 * loading. A wrong entry sets isIncorrectPassword and reruns onCreate, which rebuilds the
	 * screen with the incorrect-password message and, if set, a hint toast.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		// Runs after setContentView because requestConsentForm looks up the ad view in this
		// layout.
		requestConsentForm();

		Utils.setTitleFont((TextView) findViewById(R.id.title), this);

		context = this;

		resources = getResources();
		Intent intent = getIntent();
		// Gives the intent a default data URI; onPrepareOptionsMenu builds its alternative-actions
		// intent from getIntent().getData().
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}
		// The number after "::" is what onItemClick dispatches on, not the position, so Templates
		// (8) can sit before Download Pro (7).
		List<String> menuList = new ArrayList<String>();
		menuList.add("Recurrent Bills::1");
		menuList.add("Month Bills::2");
		menuList.add("Categories::3");
		menuList.add("Search::4");
		menuList.add("Reports::5");
		menuList.add("Settings::6");
		menuList.add("Templates::8");
		menuList.add("Download Pro::7");

		popUpContents = new String[menuList.size()];
		menuList.toArray(popUpContents);

		popupWindowMenu = popupWindowMenu();

		buttonShowDropDown = (Button) findViewById(R.id.menu);
		buttonShowDropDown.setVisibility(Button.VISIBLE);
		buttonShowDropDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowMenu.showAsDropDown(v, -3, 0);
			}
		});

		Button addNewEvent = (Button) findViewById(R.id.add_new);
		addNewEvent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent addevent = new Intent(getBaseContext(), AddEvent.class);
				startActivity(addevent);
			}
		});

		prevMonth = (TextView) findViewById(R.id.prev_month_due);
		prevMonthLine = findViewById(R.id.prev_month_line);
		prevMonthNoBills = (TextView) findViewById(R.id.no_prev_month_due);
		prevMonthList = (LinearLayout) findViewById(R.id.prev_month_list);

		presentMonth = (TextView) findViewById(R.id.present_month_due);
		presentMonthLine = findViewById(R.id.present_month_line);
		presentMonthNoBills = (TextView) findViewById(R.id.no_present_month_due);
		presentMonthList = (LinearLayout) findViewById(R.id.present_month_list);

		nextMonth = (TextView) findViewById(R.id.next_month_due);
		nextMonthLine = findViewById(R.id.next_month_line);
		nextMonthNoBills = (TextView) findViewById(R.id.no_next_month_due);
		nextMonthList = (LinearLayout) findViewById(R.id.next_month_list);

		// Every section starts collapsed; loadContent then restores each one through its header
		// click.
		prevMonthLine.setVisibility(View.GONE);
		prevMonthList.setVisibility(View.GONE);
		prevMonthNoBills.setVisibility(View.GONE);

		presentMonthLine.setVisibility(View.GONE);
		presentMonthList.setVisibility(View.GONE);
		presentMonthNoBills.setVisibility(View.GONE);

		nextMonthLine.setVisibility(View.GONE);
		nextMonthList.setVisibility(View.GONE);
		nextMonthNoBills.setVisibility(View.GONE);

		// A null stored password means no lock, so content and alarms are set up without a prompt.
		if (Preferences.getPassword(getBaseContext()) == null) {
			loadContent();
			setAlarm();
		} else {

			if (!isPasswordDialogVisible) {

				passwordDialog = new Dialog(context, R.style.FullHeightDialog);
				passwordDialog.setContentView(R.layout.password_dialog);
				// Back is handled by the key listener instead, which closes the whole activity
				// rather than only the dialog.
				passwordDialog.setCancelable(false);
				final TextView title = (TextView) passwordDialog
						.findViewById(R.id.title);
				title.setText(R.string.security);

				final TextView tvmessageDialogText = (TextView) passwordDialog
						.findViewById(R.id.tvmessagedialogtext);

				passwordText = (EditText) passwordDialog
						.findViewById(R.id.passwordtext);
				final Button bmessageDialogYes = (Button) passwordDialog
						.findViewById(R.id.bmessageDialogYes);
				if (isIncorrectPassword) {
					tvmessageDialogText.setText(R.string.incorrect_password);
				} else {
					tvmessageDialogText.setText(R.string.enter_password);

				}
				// Masks the typed password.
				passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordDialog.setOnKeyListener(new Dialog.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent arg2) {
						// Back dismisses the dialog and finishes the activity, so the bills are
						// not reachable without the password; returning false leaves the key event
						// unconsumed.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (isPasswordDialogVisible) {
								passwordDialog.dismiss();
							}
							finish();
						}
						return false;
					}
				});
				bmessageDialogYes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Compares the entry with the stored password exactly, including case and
						// whitespace.
						if (passwordText.getText().toString()
								.equals(Preferences.getPassword(getBaseContext()))) {
							passwordDialog.dismiss();
							loadContent();
							isIncorrectPassword = false;
							isPasswordDialogVisible = false;
							setAlarm();
						} else {
							passwordDialog.dismiss();
							isIncorrectPassword = true;
							// The visible flag is cleared before onCreate reruns, so the check at
							// the top of the password branch lets the new dialog appear.
							isPasswordDialogVisible = false;
							onCreate(null);
						}

					}
				});

				passwordDialog.show();
				// Set after show so that onResume, which follows onCreate, skips loadContent while
				// the prompt is open.
				isPasswordDialogVisible = true;
				// The hint is shown only after a failed attempt and only when a non-empty hint is
				// stored.
				if (isIncorrectPassword) {
					String hint = Preferences.getPasswordHint(context);
					if (hint != null && hint.length() > 0) {
						Toast.makeText(context,
								getResources().getString(R.string.hint)
										+ " : " + hint, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Reads the reminder time from Preferences and schedules two alarms with the same hours and
	 * minutes, one with the flag false and one with it true.
	 */
	protected void setAlarm() {
			int hours = Preferences
					.getAlarmHours(context);
			int minutes = Preferences.getAlarmMinutes(context);
			AlarmScheduler.SetAlarm(context, false, hours, minutes);
			AlarmScheduler.SetAlarm(context, true, hours, minutes);
	}

	/**
	 * Reloads the lists each time the activity returns to the front, unless the password dialog is
	 * open. Without a password this also runs right after onCreate, so the content loads twice on
	 * start. On any exception it clears the wrong-password flag and rebuilds the screen through
	 * onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try {
			if (!isPasswordDialogVisible) {
				loadContent();
			}
		} catch (Exception e) {
			isIncorrectPassword = false;
			onCreate(null);
		}
	}

	/**
	 * Builds the dropdown shown by the menu button: a ListView over popUpContents, 160 units wide
	 * as converted by Utils.getDipsFromPixel, wrapped to its content height. Item clicks are sent
	 * to this activity's onItemClick.
	 */
	public PopupWindow popupWindowMenu() {

		PopupWindow popupWindow = new PopupWindow(this);
		ListView listViewMenu = new ListView(this);
		listViewMenu.setAdapter(menuAdapter(popUpContents));
		listViewMenu.setScrollingCacheEnabled(false);
		listViewMenu.setOnItemClickListener(this);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(Utils.getDipsFromPixel(160, getBaseContext()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(listViewMenu);

		return popupWindow;
	}

	/**
	 * The adapter creates a fresh white TextView on every getView call instead of reusing
	 * convertView. It splits each entry on "::": for example "Templates::8" shows "Templates" and
	 * stores tag "8". An entry without "::" would throw when split[1] is read.
	 */
	private ArrayAdapter<String> menuAdapter(String menuArray[]) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, menuArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				String split[] = getItem(position).split("::");
				String title = split[0];
				String id = split[1];
				TextView textView = new TextView(Main.this);
				textView.setText(title);
				textView.setTag(id);
				textView.setTextSize(20);
				textView.setPadding(10, 10, 10, 10);
				textView.setTextColor(Color.WHITE);
				return textView;
			}
		};
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A 10 ms fade-in plays on the tapped row before the popup is dismissed.
		Context context = view.getContext();
		Animation anim = AnimationUtils.loadAnimation(view.getContext(),
				android.R.anim.fade_in);
		anim.setDuration(10);
		view.startAnimation(anim);
		popupWindowMenu.dismiss();
		TextView textView = (TextView) view;
		// The option number comes from the tag set in menuAdapter, so it matches the "::" suffixes
		// in the menu list built in onCreate.
		int option = Integer.parseInt(textView.getTag().toString());
		if (option == 1) {
			startActivity(new Intent(context, RecursiveList.class));
		} else if (option == 2) {
			startActivity(new Intent(context, ListStyle.class));
		} else if (option == 3) {
			startActivity(new Intent(context, CategoryList.class));
		} else if (option == 4) {
			startActivity(new Intent(context, Search.class));
		} else if (option == 5) {
			startActivity(new Intent(context, Statistics.class));

		} else if (option == 6) {

			startActivity(new Intent(context, Preferences.class));
		} else if (option == 7) {

			// Option 7 leaves the app and opens the store URL from Preferences with ACTION_VIEW.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(Preferences.PRO_APP_PLAY_URL)));

		} else if (option == 8) {
			startActivity(new Intent(context, Templates.class));
		}
	}

	/**
	 * Rebuilds the whole summary. It first refreshes the totals, then closes the previous cursors
	 * and runs three queries for unpaid bills, then rebuilds each section and sets the header
	 * counts. It then refills statusMap, replays the header clicks to keep each section's expanded
	 * state, and shows the paid-bills count. It finishes with the one-time notification permission
	 * check. Callers include onCreate, onResume and the edit actions, so it must tolerate repeated
	 * calls.
	 */
	void loadContent() {
		// Runs before any query, so the totals and lists read the data as
		// Utils.updateAutoPayEvents leaves it.
		Utils.updateAutoPayEvents(getBaseContext());
		TextView totalDue = (TextView) findViewById(R.id.total_due);
		TextView oweDue = (TextView) findViewById(R.id.pay_due);
		TextView getDue = (TextView) findViewById(R.id.receive_due);
		// Type 1 is payable and type 2 is receivable, matching the amount colours in addListItems.
		// The net shown is receivable minus payable: for example 300 receivable and 120 payable
		// show 180, and a negative result shows when more is owed.
		double oweValues = DBProvider.getTotalDueAmount(context, 1);
		double getValues = DBProvider.getTotalDueAmount(context, 2);

		totalDue.setText(resources.getString(R.string.total_due) + " : "
				+ Preferences.getFormattedCurrency(context, (getValues - oweValues )+ ""));
		oweDue.setText(resources.getString(R.string.payable) + " : "
				+ Preferences.getFormattedCurrency(context, oweValues + ""));

		getDue.setText(resources.getString(R.string.receivable) + " : "
				+ Preferences.getFormattedCurrency(context, getValues + ""));

		LinearLayout totalDueDetails = (LinearLayout) findViewById(R.id.total_due_details);
		totalDueDetails.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, Overview.class));
			}
		});

		// Calendar months are zero-based. The current month runs from day 1 at 00:00 to its last
		// day at 23:59, found with getActualMaximum, which gives 30 for a 30-day month.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);

		c.set(year, month, 1);
		int start = 1;
		int endDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		DateSerializer startDate = new DateSerializer(year, month, start, 0, 0);
		DateSerializer endDate = new DateSerializer(year, month, endDay, 23, 59);
		String sortOrder = Event.TITLE;
		// Previous dues are unpaid bills dated before the first day of this month, with no lower
		// bound, so bills overdue by several months land here too.
		String whereClause = Event.EVENT_DATE + " < "
				+ startDate.getSerializedDate() + " AND " + Event.STATUS
				+ " = 2";
		// The cursors of the previous load are released before new ones are opened.
		for (Cursor old : new Cursor[] { prevMonthCursor, presentMonthCursor, nextMonthCursor }) {
			if (old != null) {
				stopManagingCursor(old);
				old.close();
			}
		}
		// managedQuery ties these cursors to the activity lifecycle; the loop above stops managing
		// and closes the old ones so repeated reloads do not pile up open cursors.
		prevMonthCursor = managedQuery(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, whereClause, null,
				Event.DEFAULT_SORT_ORDER);
		addListItems(prevMonthList, prevMonthCursor, true, false, false);

		// This month covers the first day at 00:00 through the last day at 23:59, inclusive on
		// both ends.
		whereClause = Event.EVENT_DATE + " >= "
				+ startDate.getSerializedDate() + " AND " + Event.EVENT_DATE
				+ " <= " + endDate.getSerializedDate() + " AND " + Event.STATUS
				+ " = 2";
		presentMonthCursor = managedQuery(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, whereClause, null,
				Event.DEFAULT_SORT_ORDER);
		addListItems(presentMonthList, presentMonthCursor, true, false, false);

		// Steps to the next month, wrapping December (11) to January (0) of the following year.
		if (month >= 11) {
			month = 0;
			year++;
		} else {
			month++;
		}

		// Recomputes the last day for the next month, since month lengths differ.
		c.set(year, month, 1);
		endDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		startDate = new DateSerializer(year, month, 1, 0, 0);
		endDate = new DateSerializer(year, month, endDay, 23, 59);

		whereClause = Event.EVENT_DATE + " >= "
				+ startDate.getSerializedDate() + " AND " + Event.EVENT_DATE
				+ " <= " + endDate.getSerializedDate() + " AND " + Event.STATUS
				+ " = 2";
		nextMonthCursor = managedQuery(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, whereClause, null,
				Event.DEFAULT_SORT_ORDER);
		addListItems(nextMonthList, nextMonthCursor, true, false, false);

		// Each header toggles its section. When it expands, it shows the list or the "no bills"
		// text depending on whether its cursor has rows. When it collapses, it hides the divider,
		// the list and the text. The background swaps between the plain and bevelled drawables.
		prevMonth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPrevMonthVisible) {
					prevMonthLine.setVisibility(View.VISIBLE);
					if (prevMonthCursor.getCount() == 0) {
						prevMonthList.setVisibility(View.GONE);
						prevMonthNoBills.setVisibility(View.VISIBLE);
					} else {
						prevMonthList.setVisibility(View.VISIBLE);
						prevMonthNoBills.setVisibility(View.GONE);
					}
					isPrevMonthVisible = true;
					prevMonth.setBackgroundResource(R.drawable.main_screen_list_no_bevel);

				} else {
					prevMonthLine.setVisibility(View.GONE);
					prevMonthList.setVisibility(View.GONE);
					prevMonthNoBills.setVisibility(View.GONE);
					isPrevMonthVisible = false;
					prevMonth.setBackgroundResource(R.drawable.main_screen_list);
				}

			}
		});

		presentMonth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPresentMonthVisible) {
					presentMonthLine.setVisibility(View.VISIBLE);
					if (presentMonthCursor.getCount() == 0) {
						presentMonthList.setVisibility(View.GONE);
						presentMonthNoBills.setVisibility(View.VISIBLE);
					} else {
						presentMonthList.setVisibility(View.VISIBLE);
						presentMonthNoBills.setVisibility(View.GONE);
					}
					isPresentMonthVisible = true;
					presentMonth.setBackgroundResource(R.drawable.main_screen_list_no_bevel);

				} else {
					presentMonthLine.setVisibility(View.GONE);
					presentMonthList.setVisibility(View.GONE);
					presentMonthNoBills.setVisibility(View.GONE);
					isPresentMonthVisible = false;
					presentMonth.setBackgroundResource(R.drawable.main_screen_list);

				}

			}
		});

		nextMonth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isNextMonthVisible) {
					nextMonthLine.setVisibility(View.VISIBLE);
					if (nextMonthCursor.getCount() == 0) {
						nextMonthList.setVisibility(View.GONE);
						nextMonthNoBills.setVisibility(View.VISIBLE);
					} else {
						nextMonthList.setVisibility(View.VISIBLE);
						nextMonthNoBills.setVisibility(View.GONE);
					}
					isNextMonthVisible = true;
					nextMonth.setBackgroundResource(R.drawable.main_screen_list_no_bevel);
				} else {
					nextMonthLine.setVisibility(View.GONE);
					nextMonthList.setVisibility(View.GONE);
					nextMonthNoBills.setVisibility(View.GONE);
					isNextMonthVisible = false;
					nextMonth.setBackgroundResource(R.drawable.main_screen_list);

				}

			}
		});

		// Header labels carry the row count of each query, for example "Next month - 3".
		prevMonth.setText(resources.getString(R.string.prev_month_dues)
				+ " - " + prevMonthCursor.getCount());
		presentMonth.setText(resources.getString(R.string.present_month) + " - "
				+ presentMonthCursor.getCount());
		nextMonth.setText(resources.getString(R.string.next_month) + " - "
				+ nextMonthCursor.getCount());

		// Cleared so ids from a previous reload do not linger after a bill was deleted or paid.
		statusMap.clear();

		// Each block reads the first row after moveToFirst and then the rest with moveToNext. The
		// count check skips empty cursors, where reading would fail. Because all three queries
		// filter on status 2, every value stored here is 2.
		prevMonthCursor.moveToFirst();
		int status;
		if (prevMonthCursor.getCount() > 0) {

			status = prevMonthCursor.getInt(prevMonthCursor
					.getColumnIndex(Event.STATUS));
			statusMap.put(prevMonthCursor.getLong(prevMonthCursor
					.getColumnIndex("_id")), status);
			while (prevMonthCursor.moveToNext()) {
				status = prevMonthCursor.getInt(prevMonthCursor
						.getColumnIndex(Event.STATUS));

				statusMap.put(prevMonthCursor.getLong(prevMonthCursor
						.getColumnIndex("_id")), status);
			}

		}

		presentMonthCursor.moveToFirst();
		if (presentMonthCursor.getCount() > 0) {

			status = presentMonthCursor.getInt(presentMonthCursor
					.getColumnIndex(Event.STATUS));
			statusMap.put(presentMonthCursor.getLong(presentMonthCursor
					.getColumnIndex("_id")), status);
			while (presentMonthCursor.moveToNext()) {
				status = presentMonthCursor.getInt(presentMonthCursor
						.getColumnIndex(Event.STATUS));
				statusMap.put(presentMonthCursor.getLong(presentMonthCursor
						.getColumnIndex("_id")), status);
			}

		}

		nextMonthCursor.moveToFirst();
		if (nextMonthCursor.getCount() > 0) {

			status = nextMonthCursor.getInt(nextMonthCursor
					.getColumnIndex(Event.STATUS));
			statusMap.put(nextMonthCursor.getLong(nextMonthCursor
					.getColumnIndex("_id")), status);
			while (nextMonthCursor.moveToNext()) {
				status = nextMonthCursor.getInt(nextMonthCursor
						.getColumnIndex(Event.STATUS));

				statusMap.put(nextMonthCursor.getLong(nextMonthCursor
						.getColumnIndex("_id")), status);
			}

		}

		// Each flag is inverted and the header clicked, and the click inverts it back. A section
		// that was expanded (true) becomes false, the click sees it closed and expands it again
		// with the fresh cursor, so the user's choice survives the reload.
		isNextMonthVisible = !isNextMonthVisible;
		isPrevMonthVisible = !isPrevMonthVisible;
		isPresentMonthVisible = !isPresentMonthVisible;

		prevMonth.performClick();
		nextMonth.performClick();
		presentMonth.performClick();

		// Counts all paid bills, with no date limit.
		String where = Event.STATUS + " = 1";
		Cursor paidBillsCursor = managedQuery(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);

		TextView paidBills = (TextView) findViewById(R.id.paid_bills_view);
		paidBills.setText(resources.getString(R.string.paid_bills) + " - "
				+ paidBillsCursor.getCount());
		// Only its count is shown, so the cursor is released at once.
		stopManagingCursor(paidBillsCursor);
		paidBillsCursor.close();
		// Opens the full list of paid bills, passing the status as the string "1".
		paidBills.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ViewBills.class);
				i.putExtra(Event.STATUS, "1");
				startActivity(i);

			}
		});

		// Runs on every reload, but the flag inside it limits the checks to the first call.
		CheckNotificationPermissions();
	}

	/**
	 * Clears the container and inflates one row per cursor row. Each row shows the title,
	 * formatted amount, status text, category name and colour, and the due date in the coloured
	 * block. Tapping a row opens showContextMenu for its _id. With isPaidEventsList, unpaid rows
	 * get a "mark as paid" button tagged with their _id. With isThisWeekEventsList, rows get a
	 * days-ago or days-more note. The calls in loadContent pass false for both flags.
	 */
	void addListItems(LinearLayout listView, Cursor cursor,
			boolean isDecoratationNeeded, boolean isPaidEventsList,
			boolean isThisWeekEventsList) {
		DateSerializer eventDate;
		// Removing the old rows first keeps a reload from appending duplicates.
		listView.removeAllViews();
		// The loop reads the current row and advances only at its end, so it relies on starting at
		// the first row.
		cursor.moveToFirst();
		int totalEvents = cursor.getCount();
		for (int i = 0; i < totalEvents; i++) {
			RelativeLayout itemView = (RelativeLayout) RelativeLayout.inflate(
					getBaseContext(), R.layout.list_item, null);
			final long itemId = cursor.getLong(cursor
					.getColumnIndex("_id"));
			TextView title = (TextView) itemView.findViewById(R.id.item_title);
			TextView description = (TextView) itemView
					.findViewById(R.id.description);
			TextView status = (TextView) itemView.findViewById(R.id.status);
			TextView priority = (TextView) itemView
					.findViewById(R.id.priority_color);
			TextView weekEvent = (TextView) itemView
					.findViewById(R.id.due_days);
			TextView paidDate = (TextView) itemView.findViewById(R.id.paidDate);

			TextView eventAmount = (TextView) itemView
					.findViewById(R.id.amount);

			// The divider is drawn under every row except the last one.
			if (i + 1 != totalEvents) {
				itemView.findViewById(R.id.bottom_line).setVisibility(
						View.VISIBLE);
			} else {
				itemView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
			}
			title.setText(cursor.getString(cursor.getColumnIndex(Event.TITLE)));

			double eventValue = cursor.getDouble(cursor
					.getColumnIndex(Event.AMOUNT));

			eventAmount.setText(Preferences.getFormattedCurrency(context, eventValue + ""));

			String statusText;

			int eventStatus = cursor.getInt(cursor
					.getColumnIndex(Event.STATUS));
			// Status 2 is unpaid and 1 is paid. Paid rows also show the paid date, so the coloured
			// date block is made 64 units tall instead of 50.
			if (eventStatus == 2) {
				if (isPaidEventsList) {
					statusText = resources.getString(R.string.mark_as_paid);
					status.setTextColor(Color.WHITE);
					status.setText(statusText);
					status.setBackgroundResource(R.drawable.paid_buton_selector);
					status.setTypeface(null, Typeface.BOLD);
					String tag = cursor.getLong(cursor.getColumnIndex("_id"))
							+ "";
					status.setTag(tag);
				} else {

					statusText = resources.getString(R.string.status_unpaid);
					int color = resources.getColor(R.color.unpaid);
					status.setTextColor(color);
					status.setText(statusText);
					status.setBackgroundColor(Color.TRANSPARENT);
				}
				paidDate.setVisibility(View.GONE);
				priority.getLayoutParams().height = Utils.getDipsFromPixel(50, context);
			} else if (eventStatus == 1) {
				statusText = resources.getString(R.string.status_paid);

				int color = resources.getColor(R.color.paid);
				status.setTextColor(color);
				status.setText(statusText);
				status.setBackgroundColor(Color.TRANSPARENT);

				// PAID_DATE holds a serialized date that DateSerializer turns back into year,
				// month and day for display.
				DateSerializer paidOnDate = new DateSerializer(
						cursor.getLong(cursor.getColumnIndex(Event.PAID_DATE)));

				String paidOn = Preferences.getFormattedDate(context,
						paidOnDate
								.getYear(),
						paidOnDate
								.getMonth(),
						paidOnDate.getDay());

				paidDate.setText(paidOn);
				paidDate.setVisibility(View.VISIBLE);
				priority.getLayoutParams().height = Utils.getDipsFromPixel(64, context);
			}
			// The listener is attached to every unpaid row, but it returns at once when the view
			// has no tag, and only the paid-list branch sets a tag. When the tag is present, it
			// loads the bill, opens a date picker preset to its due date, and on selection writes
			// PAID_DATE at 00:00 together with STATUS 1.
			if (eventStatus == 2) {
				status.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (v.getTag() == null) {
								return;
							}
							String tag = v.getTag().toString();

							eventId = Long.parseLong(tag);
							// An id of 0 or an id with no matching row ends the handler without
							// opening the picker.
							if (eventId == 0) {
								return;
							}
							String where = "_id = " + eventId;
							Cursor cursor = managedQuery(Event.CONTENT_URI,
									CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);
							if (cursor.getCount() == 0) {
								return;
							}
							cursor.moveToFirst();

							DateSerializer swap = new DateSerializer(
									cursor.getLong(cursor
											.getColumnIndex(Event.EVENT_DATE)));

							int year = swap.getYear(), month = swap
									.getMonth(), day = swap.getDay();

							final DatePickerDialog.OnDateSetListener lstnr = new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker datePicker,
										int setYear, int setMonth, int setDay) {
                                    DateSerializer swap = new DateSerializer(setYear,
                                            setMonth,
                                            setDay,
                                            0,
                                            0);
                                    Uri uri = ContentUris.withAppendedId(Event.CONTENT_URI, eventId);
                                    ContentValues values = new ContentValues();
                                    values.put(Event.PAID_DATE, swap.getSerializedDate());
                                    values.put(Event.STATUS, 1);
                                    getContentResolver().update(uri, values, null, null);

								}
							};
							// If the default DatePickerDialog constructor throws, a second attempt
							// uses the Holo dialog theme with the same date and callback.
							try {

								DatePickerDialog dpDialog = new DatePickerDialog(
										context, lstnr, year, month, day);
								dpDialog.setTitle(R.string.event_done_date);
								dpDialog.show();
							} catch (Exception e) {
								DatePickerDialog dpDialog = new DatePickerDialog(
										context, android.R.style.Theme_Holo_Dialog,
										lstnr, year, month, day);
								dpDialog.setTitle(R.string.event_done_date);
								dpDialog.show();
							}
						} catch (Exception e) {
						}
					}
				});
			}
			// Looks up the category for each row with its own query. A stored colour of 0 falls
			// back to the default colour, and a missing category row shows the no-category text
			// with the default colour.
			String catWhere = "_id"
					+ "="
					+ cursor.getLong(cursor
							.getColumnIndex(Event.CATERGORY_ID));
			Cursor catTitleCursor = context.getContentResolver().query(
					Category.CONTENT_URI, CategoryList.PROJECTION, catWhere,
					null, Category.DEFAULT_SORT_ORDER);
			String catName;
			if (catTitleCursor.getCount() > 0) {
				catTitleCursor.moveToFirst();
				catName = catTitleCursor.getString(catTitleCursor
						.getColumnIndex(Category.CATERGORY_NAME));

				int colors = catTitleCursor.getInt(catTitleCursor
						.getColumnIndex(Category.COLOR));

				if (colors != 0) {
					priority.setBackgroundColor(colors);
				} else {
					priority.setBackgroundColor(Utils.DEFAULT_CATEGORY_COLOR);
				}
			} else {
				catName = context.getResources().getString(
						R.string.no_category);
				priority.setBackgroundColor(Utils.DEFAULT_CATEGORY_COLOR);
			}
			// Closed here because this query was not started through managedQuery.
			if (catTitleCursor != null) {
				catTitleCursor.close();
			}

			eventDate = new DateSerializer(
					cursor.getLong(cursor
							.getColumnIndex(Event.EVENT_DATE)));

			int year = eventDate.getYear(), month = eventDate.getMonth(), day = eventDate
					.getDay();
			// Types other than 1 and 2 leave the type label empty and the amount colour unchanged.
			int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
			String eventType = "";
			if (type == 1) {

				eventType = resources.getString(R.string.payable);
				eventAmount.setTextColor(context.getResources().getColor(R.color.payable));

			} else if (type == 2) {
				eventType = resources.getString(R.string.receivable);
				eventAmount.setTextColor(context.getResources().getColor(R.color.receivable));

			}
			description.setText(catName + "  " + eventType + " ");
			String eventDateText = "";
			// Days below 10 are zero-padded, so the day is always two characters followed by CR
			// LF. For day 7 the text is "07", CR, LF, then the short month name and year. The span
			// starting at index 4 therefore always covers just the month and year, drawn at half
			// of the 22-unit size.
			if (day < 10) {
				eventDateText = "0" + day + "\r\n"
						+ Utils.getMonthShortName(month, context) + " " + year;
			} else {
				eventDateText = day + "\r\n"
						+ Utils.getMonthShortName(month, context) + " " + year;
			}
			SpannableString spanString = new SpannableString(eventDateText);

			spanString.setSpan(new RelativeSizeSpan(0.5f), 4, spanString
					.length(), 0);
			priority.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			priority.setText(spanString);

			// Today runs from 00:00 to 23:59. Bills before today's start show "N Days ago" in the
			// overdue colour, and bills after today's end show "N Days more" in the upcoming
			// colour; either note makes the date block 64 units tall.
			if (isThisWeekEventsList) {
				Calendar calendar = Calendar.getInstance(Locale.getDefault());

				DateSerializer startPeriod = new DateSerializer(
						calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), 0, 0);
				DateSerializer endPeriod = new DateSerializer(
						calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), 23, 59);
				if (eventDate.getSerializedDate() >= startPeriod
						.getSerializedDate()
						&& eventDate.getSerializedDate() <= startPeriod
								.getSerializedDate()) {
					weekEvent.setVisibility(View.GONE);
				} else if (eventDate.getSerializedDate() < startPeriod
						.getSerializedDate()) {
					long dateDifference = Utils.getDateDifference(
							eventDate.getSerializedDate(), startPeriod
									.getSerializedDate());
					StringBuilder message = new StringBuilder(
							dateDifference + " Days ago");

					weekEvent.setText(message.toString());
					weekEvent.setVisibility(View.VISIBLE);
					weekEvent.setTextColor(resources
							.getColor(R.color.overdue_color));
					priority.getLayoutParams().height = Utils.getDipsFromPixel(64, context);
				} else if (eventDate.getSerializedDate() > endPeriod
						.getSerializedDate()) {
					long dateDifference = Utils.getDateDifference(
							startPeriod.getSerializedDate(), eventDate
									.getSerializedDate());
					StringBuilder message = new StringBuilder(
							dateDifference + " Days more");
					weekEvent.setText(message.toString());
					weekEvent.setVisibility(View.VISIBLE);
					weekEvent.setTextColor(resources
							.getColor(R.color.upcoming_color));
					priority.getLayoutParams().height = Utils.getDipsFromPixel(64, context);
				}
			}

			itemView.setBackgroundResource(R.drawable.list_selector);
			// itemId is captured per row, so each row opens the menu for its own bill.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showContextMenu(itemId);
				}
			});
			listView.addView(itemView);
			cursor.moveToNext();
		}

	}

	/**
	 * Offers mark-as-paid, edit and delete when statusMap holds status 2 for the id. Otherwise,
	 * including ids missing from the map, it offers only edit and delete. The tapped index is
	 * translated into a context-menu id that doAction switches on, so the index mapping must
	 * change along with the item arrays.
	 */
	void showContextMenu(final long itemId) {

		if (statusMap.containsKey(itemId) && statusMap.get(itemId) == 2) {

			final CharSequence[] items = new String[3];
			items[0] = resources.getString(R.string.mark_as_paid);
			items[1] = resources.getString(R.string.menu_edit);
			items[2] = resources.getString(R.string.menu_delete);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					if (item == 0) {
						doAction(itemId, R.id.context_mark_paid);
					} else if (item == 1) {
						doAction(itemId, R.id.context_edit);
					} else if (item == 2) {
						doAction(itemId, R.id.context_delete);
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			final CharSequence[] items = new String[2];
			items[0] = resources.getString(R.string.menu_edit);
			items[1] = resources.getString(R.string.menu_delete);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					if (item == 0) {
						doAction(itemId, R.id.context_edit);
					} else if (item == 1) {
						doAction(itemId, R.id.context_delete);
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Carries out a chosen action on one bill. Delete removes the row, then reloads the screen and
	 * refreshes the widgets. Mark-paid opens a date picker preset to the due date; choosing a date
	 * stores it as PAID_DATE at 00:00 with STATUS 1, then reloads and refreshes. Edit opens
	 * AddEvent with the id passed as a string extra "_id". For mark-paid, any exception is
	 * swallowed, so a failure simply shows no picker.
	 */
	void doAction(final long itemId, int actionType) {
		Uri eventUri = ContentUris.withAppendedId(Event.CONTENT_URI, itemId);
		Intent i;
		switch (actionType) {
		case R.id.context_delete:
			getContentResolver().delete(eventUri, null, null);
			loadContent();
			updateWidget();
			break;
		case R.id.context_mark_paid:

            try {
                // Stored in the field because the onDateSet callback runs later and reads eventId
                // rather than itemId.
                eventId = itemId;
                // An id of 0 or an id with no matching row leaves the bill unchanged.
                if (eventId == 0) {
                    return;
                }
                String where = "_id = " + eventId;
                Cursor cursor = managedQuery(Event.CONTENT_URI,
                        CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);
                if (cursor.getCount() == 0) {
                    return;
                }
                cursor.moveToFirst();

                DateSerializer swap = new DateSerializer(
                        cursor.getLong(cursor
                                .getColumnIndex(Event.EVENT_DATE)));

                int year = swap.getYear(), month = swap
                        .getMonth(), day = swap.getDay();

                // The update runs only when the user confirms a date; cancelling the picker leaves
                // the bill unpaid.
                final DatePickerDialog.OnDateSetListener lstnr = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker,
                                          int setYear, int setMonth, int setDay) {
                        DateSerializer swap = new DateSerializer(setYear,
                                setMonth,
                                setDay,
                                0,
                                0);
                        Uri uri = ContentUris.withAppendedId(Event.CONTENT_URI, eventId);
                        ContentValues values = new ContentValues();
                        values.put(Event.PAID_DATE, swap.getSerializedDate());
                        values.put(Event.STATUS, 1);
                        getContentResolver().update(uri, values, null, null);
						// Reloading after the update moves the bill out of the unpaid sections and
						// raises the paid count.
						loadContent();
						updateWidget();
                    }
                };
                // Falls back to the Holo-themed picker if the default constructor throws.
                try {

                    DatePickerDialog dpDialog = new DatePickerDialog(
                            context, lstnr, year, month, day);
                    dpDialog.setTitle(R.string.event_done_date);
                    dpDialog.show();
                } catch (Exception e) {
                    DatePickerDialog dpDialog = new DatePickerDialog(
                            context, android.R.style.Theme_Holo_Dialog,
                            lstnr, year, month, day);
                    dpDialog.setTitle(R.string.event_done_date);
                    dpDialog.show();
                }
            } catch (Exception e) {
            }
			break;
		case R.id.context_edit:
				i = new Intent(getBaseContext(), AddEvent.class);
				i.putExtra("_id", itemId + "");
				startActivity(i);
			break;

		}

	}

	/**
	 * Sends an APPWIDGET_UPDATE broadcast to WidgetProvider with the ids of all its placed
	 * widgets, so home-screen widgets reflect the change. With no widgets placed, the array is
	 * empty.
	 */
	void updateWidget() {
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		AppWidgetManager widgetManager = AppWidgetManager
				.getInstance(getApplication());

		ComponentName componentName = new ComponentName(getApplication(),
				WidgetProvider.class);

		int[] widgetIds = widgetManager.getAppWidgetIds(componentName);

		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);

		sendBroadcast(intent);
	}

	/**
	 * Rebuilds the options menu each time it opens. It also adds alternative actions for the data
	 * URI set in onCreate, and shows the lock item only while a password is stored.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);

		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu
				.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
						new ComponentName(this, CalendarStyle.class),
						null, intent, 0, null);
		if (Preferences.getPassword(getBaseContext()) == null) {

			MenuItem lockItem = menu.findItem(R.id.menu_lock);
			lockItem.setEnabled(false);
			lockItem.setVisible(false);
		} else {
			MenuItem lockItem = menu.findItem(R.id.menu_lock);
			lockItem.setEnabled(true);
			lockItem.setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Lock finishes the activity; a new launch runs onCreate again, which shows the password
		// prompt.
		case R.id.menu_lock:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	void showToast(String text) {
	}
	/**
	 * Hides the ad view first so nothing shows before consent. It then requests consent info once
	 * per instance; on success it loads and shows the consent form if one is required, and
	 * afterwards starts the ads SDK if ads may be requested. The direct check at the end lets
	 * consent gathered in an earlier session start ads without waiting for the callback. Both
	 * paths go through initializeMobileAdsSdk, whose guard lets only the first proceed.
	 */
	private void requestConsentForm() {
		try{
			mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
		}catch (Exception ignore){}

		consentInformation = UserMessagingPlatform.getConsentInformation(this);

		if(!isConsentFormShown){
			isConsentFormShown = true;

			ConsentRequestParameters params = new ConsentRequestParameters
					.Builder()
					.setTagForUnderAgeOfConsent(false)
					.build();
			consentInformation.requestConsentInfoUpdate(this,
					params,
					() -> {
						UserMessagingPlatform.loadAndShowConsentFormIfRequired(
								this,
								loadAndShowError -> {
									if (loadAndShowError != null) {
										// Consent gathering failed.
										Log.w("TAG", String.format("%s: %s",
												loadAndShowError.getErrorCode(),
												loadAndShowError.getMessage()));
									}

									// Consent has been gathered.
									if (consentInformation.canRequestAds()) {
										initializeMobileAdsSdk();
									}
								});

					},
					requestConsentError -> {
						Log.w("TAG", String.format("%s: %s",
								requestConsentError.getErrorCode(),
								requestConsentError.getMessage()));
					});
		}

		if (consentInformation.canRequestAds()) {
			initializeMobileAdsSdk();
		}
	}
	/**
	 * getAndSet returns the previous value, so only the first call sees false and continues. The
	 * ad view stays hidden until an ad loads and is hidden again on failure. Errors are printed
	 * and otherwise ignored, leaving the screen without ads.
	 */
	private void initializeMobileAdsSdk() {
		if (isMobileAdsInitializeCalled.getAndSet(true)) {
			return;
		}

		MobileAds.initialize(this);
		try{
			mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);

			AdListener listener = new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);

				}

				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			};

			mAdView.setAdListener(listener);
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			mAdView.loadAd(adRequest);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Runs only on Android 13 (TIRAMISU) and later, where posting notifications needs a runtime
	 * permission. It stops when the user turned asking off or a grant was saved. If the system
	 * still reports the permission missing, it shows the explanation dialog: when Android suggests
	 * a rationale, the dialog leads to app settings, otherwise to the system prompt.
	 */
	private void CheckNotificationPermissions() {

		if(isNotificationPermissionCheck){
			return;
		}

		isNotificationPermissionCheck = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Stop if asking is turned off or the permission was already granted
			if(!(Preferences.getIsAskNotificationPermission(getBaseContext()))){
				return;
			}else {
				if(Preferences.getNotificationPermission(getBaseContext()))
					return;
			}
			int permissionState = ContextCompat.checkSelfPermission(this,
					android.Manifest.permission.POST_NOTIFICATIONS);
			if (permissionState != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						android.Manifest.permission.POST_NOTIFICATIONS)) {
					showNotificationPermissionDialog(false);

				} else {
					showNotificationPermissionDialog(true);
				}
			}
		}
	}

	/**
	 * Explains why notifications are needed. With showPrompt true, Yes asks the system for the
	 * permission under NOTIFICATION_PERMISSION_CONSTANT; with false, Yes opens this app's details
	 * screen in Settings and shows a toast pointing to Permissions. No saves a preference that
	 * makes future checks skip asking altogether.
	 */
	void showNotificationPermissionDialog(final boolean showPrompt){
		final Dialog dialog = new Dialog(Main.this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);

		final Resources resources = getBaseContext().getResources();

		final TextView title = (TextView) dialog.findViewById(R.id.title);
		final TextView tvmessageDialogText = (TextView) dialog
				.findViewById(R.id.tvmessagedialogtext);
		final Button bmessageDialogYes = (Button) dialog
				.findViewById(R.id.bmessageDialogYes);
		final Button bmessageDialogNo = (Button) dialog
				.findViewById(R.id.bmessageDialogNo);

		title.setText(R.string.permission_notification_title);

		tvmessageDialogText.setText(resources
				.getString(R.string.permission_alert_notification));

		bmessageDialogYes.setText(resources
				.getString(R.string.yes));
		bmessageDialogNo.setText(resources
				.getString(R.string.no));

		bmessageDialogYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (showPrompt) {
					ActivityCompat.requestPermissions(Main.this, new String[]{
							android.Manifest.permission.POST_NOTIFICATIONS
					}, NOTIFICATION_PERMISSION_CONSTANT);
				}else{
					Intent intent = new Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package",
							getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, REQUEST_PERMISSION_SETTING_1);
					Toast.makeText(getBaseContext(),
							"Go to Permissions to Grant Notifications",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		bmessageDialogNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Preferences.saveIsAskNotificationPermission(getBaseContext(), false);
			}
		});

		dialog.show();
	}
	/**
	 * Only the first result of the notification request is checked. A grant is saved so later
	 * checks return early; a denial saves nothing, so the next activity instance may ask again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == NOTIFICATION_PERMISSION_CONSTANT) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Preferences.saveNotificationPermission(getBaseContext(), true);

			}
		}
	}
}
