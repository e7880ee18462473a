/*
 * Shows a list of labelled amounts as a bar chart above a list of the same categories, each with
 * its share of the total. onCreate parses the "chart_data" extra into three parallel forms: chart
 * entries with their x labels, a copy of the labels in mLabels, and CategoryData rows summed into
 * a CategorySeries that feeds CategoryStatsAdapter. When a bar is selected, the chart calls
 * onValuesSelected, which finds the bar's label in mLabels by x-index and shows it with the
 * formatted amount in a toast.
 */
package com.jalvero.android.bills.free.stats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.jalvero.android.bills.free.Preferences;
import com.jalvero.android.bills.free.R;
import com.jalvero.android.bills.free.Utils;
import com.jalvero.android.bills.free.db.Event;

import java.util.ArrayList;

public class BarChartActivity extends Activity implements OnChartValueSelectedListener {

	/**
	 * Total and rows built in onCreate; the adapter reads this series' items list and sum.
	 */
	CategorySeries chartData;
	TextView chartTitle, chartDetails, chartDescription;
	ListView listView;

	private CategoryStatsAdapter adapter;

	private BarChart mChart;

	/**
	 * Labels by bar x-index, kept in step with xLabels (including the blank padding label) so
	 * onValuesSelected can name a selected bar.
	 */
	ArrayList<String> mLabels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		final String title = intent.getStringExtra("title");

		// Falls back to the event content URI when the caller gave no data URI.
		if (intent.getData() == null)
			intent.setData(Event.CONTENT_URI);

		if (!intent.hasExtra("chart_data")) {
			finish();
		}
		
		setContentView(R.layout.frag_simple_bar);

		Button back_btn = (Button) findViewById(R.id.back);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView titleTv = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(titleTv, this);
		titleTv.setText(title);

		listView = (ListView) findViewById(R.id.listview);

		chartTitle = (TextView) findViewById(R.id.txt_heading);

		// The list stays hidden until its adapter is set below, and the heading is not shown on
		// this screen.
		listView.setVisibility(View.INVISIBLE);
		chartTitle.setVisibility(View.GONE);

		double value, sum;
		int color = Color.GREEN;
		ArrayList<CategoryData> categories = new ArrayList<CategoryData>();
		mLabels = new ArrayList<String>();
		ArrayList<Entry> entries = new ArrayList<Entry>();
		ArrayList<String> xLabels = new ArrayList<String>();
		ColorTemplate colorTemplate = new ColorTemplate();

		// total counts bars for the colour list; inside the loop it also supplies 1-based category
		// ids through ++total.
		int total = 0;
		sum = 0;
		
		if (intent.hasExtra("chart_data")) {
			// each item is "<label>\n<amount>"
			ArrayList<String> data = intent.getStringArrayListExtra("chart_data");
			for (int i = 0; i < data.size(); i++) {
				// For "Food\n12.50", strArr is ["Food", "12.50"], giving label "Food", value 12.5,
				// a bar at x-index i and a row with id i+1.
				String[] strArr = data.get(i).split("\n");
				value = Double.parseDouble(strArr[1].trim());
				xLabels.add(strArr[0]);
				mLabels.add(strArr[0]);
				// The double passes through a string to become the float the chart entry takes.
				entries.add(new Entry(Float.parseFloat(value + ""), i));
				categories.add(new CategoryData(++total, strArr[0], color, value));
				sum += value;
			}
			
			// Sets total to the bar count, the same value the ++total steps reached.
			total = data.size();
		} else {
			finish();
		}
		
		// pad a single bar with an empty one
		if (xLabels.size() == 1) {
			// The padding bar has value 0 at x-index 1 and a blank label, and total becomes 2 so
			// two colours are requested; no CategoryData row is added, so the list still shows one
			// category.
			xLabels.add("");
			mLabels.add("");
			entries.add(new Entry(0, 1));
			total += 1;
		}

		// Requests one colour per bar from Utils.getColor.
		colorTemplate.addDataSetColors(Utils.getColor(total));

		// sum is the total of all parsed amounts, used by the adapter to turn each row's value
		// into a percentage.
		chartData = new CategorySeries(sum, categories);
		adapter = new CategoryStatsAdapter(this, 0, 0,
				chartData.items);
		adapter.setSum(chartData.sum);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.no_data));
		listView.setVisibility(View.VISIBLE);

		mChart = (BarChart) findViewById(R.id.chart1);
		mChart.setBackgroundColor(getResources().getColor(R.color.background_color));
		mChart.setColorTemplate(colorTemplate);

		// change the position of the y-labels
		mChart.getYLabels().setPosition(YLabels.YLabelPosition.LEFT);

		mChart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM);

		mChart.setDescription("");

		// One data set holds every bar; xLabels has one entry for each x-index the entries use.
		DataSet dataSet = new DataSet(entries, "DataSet");

		ArrayList<DataSet> dataSets = new ArrayList<DataSet>();
		dataSets.add(dataSet);

		// define an object that holds all data that will be formed to a
		// BarChart or LineChart (x-y-axis)

		ChartData data = new ChartData(xLabels, dataSets);

		mChart.setData(data); // set the data
		mChart.setOnChartValueSelectedListener(this);

		// Bar values and x labels are hidden; amounts appear through the y-axis (five labels, two
		// digits) and the selection toast.
		mChart.setDrawYValues(false);
		mChart.setDrawXLabels(false);
		mChart.setDrawYLabels(true);
		mChart.set3DEnabled(false);
		mChart.setDrawLegend(false);
		mChart.setMaxVisibleValueCount(60);
		mChart.setValueDigits(2);
		mChart.setYLabelCount(5);
		mChart.setPinchZoom(false);
		
		// Y values are shown with the user's currency symbol.
		mChart.setUnit(Preferences.getCurrencySymbol(getBaseContext()));
	}

	@Override
	public void onValuesSelected(Entry[] values, Highlight[] highlights) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			sb.append(mLabels.get(values[i].getXIndex()) + ": " + Preferences.getFormattedCurrency(getBaseContext(), values[i].getVal()+""));
		}

		Log.i("PieChart", "Values: " + values);
		Log.i("PieChart", "_______________________");
		Log.i("PieChart", "Highs: " + highlights);
		Toast.makeText(getBaseContext(), sb.toString(), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Clearing the selection needs no action.
	 */
	@Override
	public void onNothingSelected() {

	}
}
