/*
 * Hosts the pie and bar chart screens as two tabs that receive the same "chart_data" list.
 * onCreate shows the title and back button, then creates one tab per chart, each with its own
 * inflated indicator and an Intent for PieChartActivity or BarChartActivity that carries the list
 * and a blank title, since this host shows the title itself. After both tabs are added, every tab
 * indicator gets the themed background.
 */
package com.jalvero.android.bills.free.stats;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jalvero.android.bills.free.R;
import com.jalvero.android.bills.free.Utils;
import com.jalvero.android.bills.free.db.Event;

import java.util.ArrayList;

public class ShowChart extends TabActivity {

	TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.charts_tab);

		Intent intent = getIntent();
		// Falls back to the event content URI when no data URI was given.
		if (intent.getData() == null)
			intent.setData(Event.CONTENT_URI);

		String title = intent.getStringExtra("title");

		if (!intent.hasExtra("chart_data")) {
			finish();
		}

		Button back_btn = (Button) findViewById(R.id.back);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The same list is passed unchanged to both tabs.
		ArrayList<String> data = intent.getStringArrayListExtra("chart_data");

		TextView titleTv = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(titleTv, this);
		titleTv.setText(title);

		tabHost = getTabHost(); // The activity TabHost

		// Creating Tab Content Intent
		Intent pieIntent, barIntent;

		// Initialize a TabSpec for each tab and add it to the TabHost
		TabHost.TabSpec pieSpec, barSpec;
		
		View tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(
				R.layout.custom_tab, null);
		TextView tabTitle = (TextView) tabIndicator.findViewById(R.id.title);

		pieIntent = new Intent().setClass(this, PieChartActivity.class);
		pieIntent.putStringArrayListExtra("chart_data", data);
		pieIntent.putExtra("title", "");
		pieSpec = tabHost.newTabSpec("Pie").setIndicator(tabIndicator)
				.setContent(pieIntent);
		tabTitle.setText("Pie");
		

		// A new indicator view is inflated for the second tab, because a view can belong to only
		// one tab.
		tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(
				R.layout.custom_tab, null);
		tabTitle = (TextView) tabIndicator.findViewById(R.id.title);
		
		barIntent = new Intent().setClass(this, BarChartActivity.class);
		barIntent.putStringArrayListExtra("chart_data", data);
		barIntent.putExtra("title", "");
		barSpec = tabHost.newTabSpec("Bar").setIndicator(tabIndicator)
				.setContent(barIntent);
		tabTitle.setText("Bar");

		// Add all of the TabSpec to the TabHost
		tabHost.addTab(pieSpec);
		tabHost.addTab(barSpec);
		
		 // Runs after both tabs are added, since the tab widget has one child per added tab; each
		 // child gets the themed indicator background.
		 final TabWidget tabWidget = tabHost.getTabWidget();
		    for (int i = 0; i < tabWidget.getChildCount(); i++) {
		        tabWidget.getChildAt(i)
		                .setBackgroundResource(
		                        R.drawable.apptheme_tab_indicator_holo);
		    }
	}
}
