/*
 * Collects a date range, a paid-status filter, a chart type and a kind of statistic from the user,
 * totals bills from the database for that choice, and opens a pie or bar chart screen with the
 * result. onCreate wires the widgets and sets the default range from the first of the current
 * month through today. The two date pickers write back into the shared year, month and day fields,
 * which updateStartDate and updateEndDate render. showGraphs runs from the Go button; it reads
 * those fields and the selectors, builds a list of label-and-value strings and passes it with a
 * title to the chart activity.
 */
package com.jalvero.android.bills.free;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jalvero.android.bills.free.db.Category;
import com.jalvero.android.bills.free.db.DBProvider;
import com.jalvero.android.bills.free.db.DateSerializer;
import com.jalvero.android.bills.free.stats.BarChartActivity;
import com.jalvero.android.bills.free.stats.PieChartActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Statistics extends Activity {

	Context context;

	Button go;
	EditText startDate, endDate;
	Spinner status;
	Spinner graph;

	TextView startDateTitle, endDateTitle;

	AdView mAdView;

	/**
	 * Month fields hold Calendar's zero-based month, so January is 0, and display code adds one.
	 * startYear starts at 0, but onCreate replaces all six values before either date field can be
	 * tapped.
	 */
	int startYear = 0, startMonth = 0, startDay = 0;
	int endYear, endMonth, endDay;

	boolean isCustom = false;

	RadioGroup radioGroup;
	RadioButton payable, receivable, payableVsReceivable;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);

		// Initialize the Google Mobile Ads SDK
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
		    @Override
		    public void onInitializationComplete(InitializationStatus initializationStatus) {
		    }
		});

		// Ad setup is wrapped so that any exception, such as a missing ad view, is printed and the
		// rest of the statistics screen still builds.
		try {
			// The ad view stays hidden until an ad has loaded.
			mAdView = findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int error) {
					mAdView.setVisibility(View.GONE);
				}
			});

			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder()
					.build();

			// Start loading the ad in the background.
			mAdView.loadAd(adRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		context = this;
		TextView title = findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.statistics);

		Button back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Resources res = getResources();

		go = findViewById(R.id.go);
		status = findViewById(R.id.task_status);
		// Spinner order matters because showGraphs maps position 0 (unpaid), 1 (paid) and 2 (all)
		// to status codes, so reordering these entries changes the query filter.
		List<String> stateList = new ArrayList<>();
		stateList.add(res.getString(R.string.status_unpaid));
		stateList.add(res.getString(R.string.status_paid));
		stateList.add(res.getString(R.string.all));

		ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(this,
				R.layout.spinner_item, stateList);
		stateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		status.setAdapter(stateAdapter);
		// Paid is preselected, which gives showGraphs status code 1 unless the user changes it.
		status.setSelection(1);

		graph = findViewById(R.id.graph);
		// Position 0 is pie and position 1 is bar; showGraphs turns these into graphType 1 and 0.
		List<String> graphList = new ArrayList<>();
		graphList.add(res.getString(R.string.pie));
		graphList.add(res.getString(R.string.bar));
		
		ArrayAdapter<String> graphAdapter = new ArrayAdapter<>(this,
				R.layout.spinner_item, graphList);
		graphAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		graph.setAdapter(graphAdapter);
		graph.setSelection(0);

		
		startDateTitle = findViewById(R.id.start_date_textview);
		endDateTitle = findViewById(R.id.end_date_textview);
		
		startDate = findViewById(R.id.start_date);
		endDate = findViewById(R.id.end_date);

		startDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStartDate();
			}
		});

		endDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEndDate();
			}
		});

		// Default range: the end is today and the start is day 1 of the same month and year. For
		// example, any day in month index 2 gives a start of day 1 of month 2.
		Calendar cal = Calendar.getInstance();
		endYear = cal.get(Calendar.YEAR);
		endMonth = cal.get(Calendar.MONTH);
		endDay = cal.get(Calendar.DAY_OF_MONTH);

		startYear = cal.get(Calendar.YEAR);
		startMonth = cal.get(Calendar.MONTH);
		startDay = 1;

		radioGroup = findViewById(R.id.radio_group);
		payable = findViewById(R.id.payable_radio);
		receivable = findViewById(R.id.receivable_radio);
		payableVsReceivable = findViewById(R.id.payable_receivable_radio);
				
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGraphs();
			}
		});

		// Fill both fields once so the defaults show before the user opens a picker.
		updateStartDate();
		updateEndDate();		
	}
	
	/**
	 * Opens a picker seeded with the current start date, or with the end date when startYear is 0.
	 * If building or showing the default dialog throws, the catch builds the same dialog again
	 * with the Holo dialog theme.
	 */
	private void showStartDate() {
		try {
			if (startYear == 0) {
				DatePickerDialog startDatePickerDialog = new DatePickerDialog(
						context, startDateSetListener, endYear, endMonth,
						endDay);
				startDatePickerDialog.setTitle(R.string.start_date);
				startDatePickerDialog.show();
			} else {
				DatePickerDialog startDatePickerDialog = new DatePickerDialog(
						context, startDateSetListener, startYear, startMonth,
						startDay);
				startDatePickerDialog.setTitle(R.string.start_date);
				startDatePickerDialog.show();
			}
		} catch (Exception e) {
			if (startYear == 0) {
				DatePickerDialog startDatePickerDialog = new DatePickerDialog(
						context, android.R.style.Theme_Holo_Dialog,
						startDateSetListener, endYear, endMonth, endDay);
				startDatePickerDialog.setTitle(R.string.start_date);
				startDatePickerDialog.show();
			} else {
				DatePickerDialog startDatePickerDialog = new DatePickerDialog(
						context, android.R.style.Theme_Holo_Dialog,
						startDateSetListener, startYear, startMonth, startDay);
				startDatePickerDialog.setTitle(R.string.start_date);
				startDatePickerDialog.show();
			}
		}
	}

	/**
	 * Stores the picked start date and refreshes its field. Nothing here checks that the start
	 * falls before the end date.
	 */
	private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			startYear = year;
			startMonth = month;
			startDay = day;
			updateStartDate();
		}
	};

	/**
	 * Always seeded from the end fields. If the default dialog throws, it is retried with the Holo
	 * dialog theme, as in showStartDate.
	 */
	private void showEndDate() {
		try {
			DatePickerDialog endDatePickerDialog = new DatePickerDialog(context,
					endDateSetListener, endYear, endMonth, endDay);
			endDatePickerDialog.setTitle(R.string.end_date);
			endDatePickerDialog.show();
		} catch (Exception e) {
			DatePickerDialog endDatePickerDialog = new DatePickerDialog(context,
					android.R.style.Theme_Holo_Dialog, endDateSetListener,
					endYear, endMonth, endDay);
			endDatePickerDialog.setTitle(R.string.end_date);
			endDatePickerDialog.show();
		}
	}

	// the call back received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			endYear = year;
			endMonth = month;
			endDay = day;
			updateEndDate();
		}
	};

	/**
	 * Adds one to the zero-based month before formatting, so month 0 is passed as 1.
	 */
	private void updateStartDate() {
		startDate.setText(Preferences.getFormattedDate(context, startYear,
				startMonth + 1, startDay));
	}

	private void updateEndDate() {
		endDate.setText(Preferences.getFormattedDate(context, endYear,
				endMonth + 1, endDay));
	}

	/**
	 * Builds chart entries for the checked radio button and starts the chart activity. Each entry
	 * is a label and a number joined by a newline, for example a category name, a newline, then
	 * 120.0. An empty list stops with a toast instead of opening a chart.
	 */
	void showGraphs() {
		final ArrayList<String> data = new ArrayList<>();

		int id = radioGroup.getCheckedRadioButtonId();
		// Maps the status spinner to the query code: position 0 gives 2, position 1 gives 1, and
		// position 2 leaves 0.
		int statusType = 0;

		if (status.getSelectedItemPosition() == 0) {
			statusType = 2;
		} else if (status.getSelectedItemPosition() == 1) {
			statusType = 1;
		}
		
		// Pie (position 0) becomes 1 and bar (position 1) becomes 0. Any non-zero value later
		// selects PieChartActivity.
		int graphType = 0;
		
		if (graph.getSelectedItemPosition() == 0) {
			graphType = 1;
		} else if (graph.getSelectedItemPosition() == 1) {
			graphType = 0;
		}
		

		// If nothing is checked, warn and stop before any database work.
		if (id == View.NO_ID) {
			Toast.makeText(context, R.string.no_stats_type, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String title = "";
		Resources res = null;

		if (id == R.id.payable_radio) {
			// The range runs from 00:00 on the start day to 23:59 on the end day, so bills on the
			// end day are counted.
			DateSerializer startDate = new DateSerializer(startYear, startMonth,
					startDay, 0, 0);
			DateSerializer endDate = new DateSerializer(endYear, endMonth,
					endDay, 23, 59);

			// Returns totals keyed by category id. This branch passes 1 and the receivable branch
			// passes 2, with the same status filter.
			HashMap<Long, Double> map = DBProvider
					.getTotalPaymentOfAllCategories(getBaseContext(),
							startDate.getSerializedDate(),
							endDate.getSerializedDate(), 1, statusType);
			
			// Builds an id-to-name lookup from every category row so the totals can be labeled.
			HashMap<Long, String> categories = new HashMap<>();
			Cursor cursor = context.getContentResolver().query(
					Category.CONTENT_URI, CategoryList.PROJECTION, null, null,
					Category.DEFAULT_SORT_ORDER);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				long categoryId = cursor.getLong(cursor
						.getColumnIndex("_id"));
				String name = cursor.getString(cursor
						.getColumnIndex(Category.CATERGORY_NAME));
				categories.put(categoryId, name);
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}
			
			for (Map.Entry<Long, Double> entry : map.entrySet()) {
				long key = entry.getKey();
				double value = entry.getValue();
				
				String categoryName = categories.get(key);
				
				// Totals whose id has no matching category row are labeled with the no-category
				// string.
				if (categoryName == null) {
					categoryName = context.getResources().getString(R.string.no_category);
				}
				data.add(categoryName + "\n" + value);
			}
			
			res = getResources();
			title = res.getString(R.string.payable);
		} else if (id == R.id.receivable_radio) {
			// Same steps as the payable branch; only the 2 passed to the totals query and the
			// title differ.
			DateSerializer startDate = new DateSerializer(startYear, startMonth,
					startDay, 0, 0);
			DateSerializer endDate = new DateSerializer(endYear, endMonth,
					endDay, 23, 59);

			HashMap<Long, Double> map = DBProvider
					.getTotalPaymentOfAllCategories(getBaseContext(),
							startDate.getSerializedDate(),
							endDate.getSerializedDate(), 2, statusType);
			
			HashMap<Long, String> categories = new HashMap<>();
			Cursor cursor = context.getContentResolver().query(
					Category.CONTENT_URI, CategoryList.PROJECTION, null, null,
					Category.DEFAULT_SORT_ORDER);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				long categoryId = cursor.getLong(cursor
						.getColumnIndex("_id"));
				String name = cursor.getString(cursor
						.getColumnIndex(Category.CATERGORY_NAME));
				categories.put(categoryId, name);
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}
			
			for (Map.Entry<Long, Double> entry : map.entrySet()) {
				long key = entry.getKey();
				double value = entry.getValue();
				
				String categoryName = categories.get(key);
				if (categoryName == null) {
					categoryName = context.getResources().getString(R.string.no_category);
				}
				data.add(categoryName + "\n" + value);
			}
			
			res = getResources();
			title = res.getString(R.string.receivable);
		} else if (id ==  R.id.payable_receivable_radio) {
			DateSerializer startDate = new DateSerializer(startYear, startMonth,
					startDay, 0, 0);
			DateSerializer endDate = new DateSerializer(endYear, endMonth,
					endDay, 23, 59);
			
			double revenue = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),
							startDate.getSerializedDate(),
							endDate.getSerializedDate(), statusType);
			double expense = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(),
					startDate.getSerializedDate(),
					endDate.getSerializedDate(), statusType);
			// Skips adding entries when both totals are zero, so the empty-list check below
			// reports no data instead of drawing an empty chart.
			if (revenue != 0 || expense != 0) {
				res = getResources();
				data.add(res.getString(R.string.receivable) + " " + "\n" + revenue);
				data.add(res.getString(R.string.payable) + " " + "\n" + expense);
			}
			
			res = getResources();
			title = res.getString(R.string.payable_receivable);
		} else if (id == R.id.monthly_expense) {
			// Monthly charts ignore the picked range. They cover month 0 through the month of the
			// year given by DateSerializer's no-argument constructor, with one entry per month
			// even when that month's total is zero.
			DateSerializer startDate = new DateSerializer();
			int year = startDate.getYear();
			int month = startDate.getMonth();

			for (int i = 0; i <= month; i++) {
				Calendar cal = Calendar.getInstance();
				// Day 1 is set before asking for the month's length, so the calendar stays in
				// month i. For example, month 1 in a non-leap year gives 28 as the last day.
				cal.set(year, i, 1);
				int maxDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

				DateSerializer startMonthDate = new DateSerializer(year, i, 1,
						0, 0);
				DateSerializer endMonthDate = new DateSerializer(year, i,
						maxDate, 23, 59);
				double total = DBProvider.getTotalExpenditureFromDateToDate(
						getBaseContext(), startMonthDate.getSerializedDate(),
						endMonthDate.getSerializedDate(), statusType);
				data.add(Utils.getMonthShortName(i, context) + "\n"
						+ total);
			}
			
			res = getResources();
			title = res.getString(R.string.monthly_expenditure);
		} else if (id == R.id.monthly_revenue) {
			// Mirrors the monthly expense loop but sums revenue instead of expenditure.
			DateSerializer startDate = new DateSerializer();
			int year = startDate.getYear();
			int month = startDate.getMonth();

			for (int i = 0; i <= month; i++) {
				Calendar cal = Calendar.getInstance();
				cal.set(year, i, 1);
				int maxDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

				DateSerializer startMonthDate = new DateSerializer(year, i, 1,
						0, 0);
				DateSerializer endMonthDate = new DateSerializer(year, i,
						maxDate, 23, 59);
				double total = DBProvider.getTotalRevenueFromDateToDate(
						getBaseContext(), startMonthDate.getSerializedDate(),
						endMonthDate.getSerializedDate(), statusType);
				data.add(Utils.getMonthShortName(i, context) + "\n"
						+ total);
			}
			
			res = getResources();
			title = res.getString(R.string.monthly_revenue);
		}

		// Reached with an empty list when the totals yield nothing, or when the checked id matches
		// none of the branches above.
		if (data.size() == 0) {
			Toast.makeText(getBaseContext(), R.string.stats_no_data, Toast.LENGTH_LONG)
					.show();
			return;
		}

		// Both chart screens receive the list under chart_data and the title under title.
		if (graphType != 0) {
			Intent i = new Intent(getBaseContext(), PieChartActivity.class);
			i.putStringArrayListExtra("chart_data", data);
			i.putExtra("title", title);
			startActivity(i);
		} else {
			Intent i = new Intent(getBaseContext(), BarChartActivity.class);
			i.putStringArrayListExtra("chart_data", data);
			i.putExtra("title", title);
			startActivity(i);
		}
	}
}
