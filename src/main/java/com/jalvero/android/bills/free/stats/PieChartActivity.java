/*
 * Shows labelled amounts as a pie chart above a list of every category with its share of the
 * total. onCreate parses the "chart_data" extra and gives a slice only to positive amounts, while
 * every amount becomes a CategoryData row in the CategorySeries that feeds CategoryStatsAdapter;
 * mLabels is kept in step with the slices' x-indexes. onValuesSelected uses that mapping to toast
 * the selected slice's label and amount, skipping blank padding labels. generateLessData builds a
 * separate four-value sample data set.
 */
package com.jalvero.android.bills.free.stats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Highlight;
import com.jalvero.android.bills.free.Preferences;
import com.jalvero.android.bills.free.R;
import com.jalvero.android.bills.free.Utils;
import com.jalvero.android.bills.free.db.Event;

import java.util.ArrayList;

public class PieChartActivity extends Activity implements
		OnChartValueSelectedListener {

	CategorySeries chartData;
	TextView chartTitle, chartDetails, chartDescription;

	private CategoryStatsAdapter adapter;

	ListView listView;
	private PieChart mChart;

	/**
	 * Labels by slice x-index, matching xLabels including the blank padding label.
	 */
	ArrayList<String> mLabels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		final String title = intent.getStringExtra("title");

		if (intent.getData() == null)
			intent.setData(Event.CONTENT_URI);

		if (!intent.hasExtra("chart_data")) {
			finish();
		}
		
		setContentView(R.layout.frag_simple_pie);
		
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

		double value, sum;
		int color = Color.GREEN;

		mLabels = new ArrayList<String>();
		ArrayList<Entry> entries = new ArrayList<Entry>();
		ArrayList<String> xLabels = new ArrayList<String>();

		listView = (ListView) findViewById(R.id.listview);

		chartTitle = (TextView) findViewById(R.id.txt_heading);

		listView.setVisibility(View.INVISIBLE);
		chartTitle.setVisibility(View.GONE);

		sum = 0;

		ColorTemplate colorTemplate = new ColorTemplate();

		ArrayList<CategoryData> categories = new ArrayList<CategoryData>();

		// Number of parsed items, including ones with no slice; used to size the colour list.
		int catCnt = 0;

		if (intent.hasExtra("chart_data")) {
			// each item is "<label>\n<amount>"
			ArrayList<String> data = intent.getStringArrayListExtra("chart_data");
			for (int i = 0; i < data.size(); i++) {
				// For "Rent\n300", strArr is ["Rent", "300"], giving label "Rent" and value 300.
				String[] strArr = data.get(i).split("\n");
				value = Double.parseDouble(strArr[1].trim());
				
				// only positive amounts get a slice
				if(value > 0){
					xLabels.add(strArr[0]);
					mLabels.add(strArr[0]);
					// Using entries.size() as x-index keeps slice indexes contiguous when amounts
					// are skipped: for amounts 5, 0, 7 the slices get indexes 0 and 1, while the
					// rows get ids 1, 2 and 3.
					entries.add(new Entry(Float.parseFloat(value + ""), entries.size()));
				}
				categories.add(new CategoryData(i + 1, strArr[0], color, value));
				// The sum includes every parsed amount, not only the ones drawn as slices, so list
				// percentages are shares of that full total.
				sum += value;
			}
			
			catCnt = data.size();
		} else
			finish();

		// pad a single slice with an empty white one
		if (xLabels.size() == 1) {
			// A blank label and a zero-valued entry at index 1 make a second slice;
			// Utils.getColor(1) plus white gives one colour for the real slice and white for the
			// padding.
			xLabels.add("");
			mLabels.add("");
			entries.add(new Entry(0, 1));
			
			ArrayList<Integer> colors = Utils.getColor(1);
			colors.add(Color.WHITE);
			
			colorTemplate.addDataSetColors(colors);
		} else {
			// Colours are requested for every category, so there can be more colours than slices
			// when some amounts were skipped.
			colorTemplate.addDataSetColors(Utils.getColor(catCnt));
		}

		Log.i("Tag", xLabels.toString());
		chartData = new CategorySeries(sum, categories);
		adapter = new CategoryStatsAdapter(this, 0, 0, chartData.items);
		adapter.setSum(chartData.sum);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);

		listView.setEmptyView(findViewById(R.id.no_data));
		listView.setVisibility(View.VISIBLE);

		// set data
		DataSet dataset = new DataSet(entries, title);
		
		for(int i = 0; i < entries.size(); i++)
			Log.i("Tag", entries.get(0).getVal() + entries.get(0).toString());

		ChartData data = new ChartData(xLabels, dataset);

		// initialize the Chart
		mChart = (PieChart) findViewById(R.id.pieChart1);
		mChart.setDescription("");
		mChart.setBackgroundColor(getResources().getColor(R.color.background_color));

		// apply styling
		Typeface typeface = null;
		// A font that cannot be loaded from the assets is ignored and the chart keeps its default
		// typeface.
		try {
			typeface = Typeface.createFromAsset(getAssets(),
					"OpenSans-Regular.ttf");
			mChart.setValueTypeface(typeface);
		} catch (Exception e) {
		}

		try {
			mChart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(),
					"OpenSans-Light.ttf"));
		} catch (Exception e) {
		}

		// These settings run in order and later calls win: the hole radius ends at 60 and
		// percentage values end up enabled.
		mChart.setUsePercentValues(false);
		mChart.setCenterText("");
		mChart.setCenterTextSize(22f);

		mChart.setHoleRadius(45f);
		mChart.setTransparentCircleRadius(50f);

		if (typeface != null)
			try {
				mChart.setValueTypeface(typeface);
			} catch (Exception e) {
			}

		try {
			mChart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(),
					"OpenSans-Light.ttf"));
		} catch (Exception e) {
		}
		mChart.setColorTemplate(colorTemplate);
		mChart.setSliceSpace(3f);
		mChart.setHoleRadius(60f);
		mChart.setDrawYValues(true);
		mChart.setDrawCenterText(true);
		mChart.setDescription("");
		mChart.setDrawHoleEnabled(true);
		mChart.setDrawXValues(false);
		mChart.setTouchEnabled(false);
		mChart.setUsePercentValues(true);

		mChart.setOnChartValueSelectedListener(this);
		mChart.setDrawLegend(false);

		mChart.setData(data);
	}

	/**
	 * generates less data (1 DataSet, 4 values)
	 */
	protected ChartData generateLessData() {

		// Sample data: four quarter labels followed by four "entryN" labels, and four entries at
		// x-indexes 0 to 3.
		ArrayList<Entry> entries = new ArrayList<Entry>();

		ArrayList<String> xLabels = new ArrayList<String>();
		xLabels.add("Quarter 1");
		xLabels.add("Quarter 2");
		xLabels.add("Quarter 3");
		xLabels.add("Quarter 4");

		for (int i = 0; i < 4; i++) {
			xLabels.add("entry" + (i + 1));
			// Each value is random, from 40 up to but not including 100.
			entries.add(new Entry((float) (Math.random() * 60) + 40f, i));
		}

		DataSet dataset = new DataSet(entries, "Quarterly Revenues 2014");

		ChartData d = new ChartData(xLabels, dataset);
		return d;
	}

	@Override
	public void onValuesSelected(Entry[] values, Highlight[] highlights) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (mLabels.get(values[i].getXIndex()).trim().length() == 0)
				continue;
			sb.append(mLabels.get(values[i].getXIndex()) + ": "
					+ Preferences.getFormattedCurrency(getBaseContext(), values[i].getVal()+""));
		}

		Log.i("PieChart", "Values: " + values);
		Log.i("PieChart", "_______________________");
		Log.i("PieChart", "Highs: " + highlights);

		if (sb.toString().length() == 0)
			return;
		Toast.makeText(getBaseContext(), sb.toString(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onNothingSelected() {

	}
}
