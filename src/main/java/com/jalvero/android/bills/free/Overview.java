/*
 * Shows a summary of bill counts and money totals read from the event database. onCreate sets up
 * the ad, title and back button, hides the add button, and calls loadContent once. loadContent
 * first runs Utils.updateAutoPayEvents so that its writes are counted. It then fills three groups
 * of views: bill counts by type, amounts for the current calendar month, and amounts over all
 * bills. The balance is paid receivables minus paid payables and is colored by its sign.
 */
package com.jalvero.android.bills.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jalvero.android.bills.free.db.DBProvider;
import com.jalvero.android.bills.free.db.DateSerializer;
import com.jalvero.android.bills.free.db.Event;

import java.util.Calendar;

public class Overview extends Activity {

	Context context;

	AlertDialog.Builder builder;
	Dialog passwordDialog;
	EditText passwordText;
	boolean isIncorrectPassword = false;
	boolean isPasswordDialogVisible = false;

	AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.overview);

		Intent intent = getIntent();

		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// The ad view stays hidden until an ad loads. A failure while setting it up is printed,
		// and the summary still loads.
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

		// Uses the event content URI when the intent carries no data, the same default as the list
		// screen.
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}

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

		Button menu = (Button) findViewById(R.id.menu);
		menu.setBackgroundResource(R.drawable.add_button_selector);
		// The shared header layout includes the add button; it is hidden here, and this screen
		// sets no click action for it.
		menu.setVisibility(View.GONE);

		loadContent();

	}

	void loadContent () {
		Utils.updateAutoPayEvents(getBaseContext());
		TextView totalBills = (TextView) findViewById (R.id.total_bills);
		TextView payableBills = (TextView) findViewById (R.id.payable_bills);
		TextView receivableBills = (TextView) findViewById (R.id.receivable_bills);
		TextView paidPayableBills = (TextView) findViewById (R.id.paid_payable_bills);
		TextView paidReceivableBills = (TextView) findViewById (R.id.paid_receivable_bills);

		TextView cpayables = (TextView) findViewById (R.id.cpayables);
		TextView creceivables = (TextView) findViewById (R.id.creceivable);
		TextView cpaidPayables = (TextView) findViewById (R.id.cpaid_payables);
		TextView cpaidReceivables = (TextView) findViewById (R.id.cpaid_receivable);

		TextView overallPayables = (TextView) findViewById (R.id.overall_payables);
		TextView overallReceivables = (TextView) findViewById (R.id.overall_receivable);
		TextView overallPayablesPaid = (TextView) findViewById (R.id.overall_paid_payables);
		TextView overallReceivablesPaid = (TextView) findViewById (R.id.overall_paid_receivable);
		TextView balance = (TextView) findViewById (R.id.balance);

		// Types: 1 payable, 2 receivable
		totalBills.setText("" + DBProvider.getTotalBillsCount(context));
		// The second argument is the type. The third is 0 for the views counting all bills of that
		// type and 1 for the paid views.
		payableBills.setText("" + DBProvider.getBillsCount(context, 1, 0));
		receivableBills.setText("" + DBProvider.getBillsCount(context, 2, 0));
		paidPayableBills.setText("" + DBProvider.getBillsCount(context, 1, 1));
		paidReceivableBills.setText("" + DBProvider.getBillsCount(context, 2, 1));

		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);

		// Day 1 is set so that getActualMaximum returns the length of the current month. The range
		// then runs from day 1 at 00:00 to the last day at 23:59, matching the list screen.
		calendar.set(year, month, 1);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		DateSerializer firstDay = new DateSerializer(year, month, 1, 0, 0);
		DateSerializer lastDay = new DateSerializer(year, month, maxDays, 23, 59);

		// getAmountByDates and getPaidAmountByDates take the type before the range. Each result is
		// turned into a string and then formatted as currency.
		cpayables.setText(Preferences.getFormattedCurrency(context, "" + DBProvider.getAmountByDates(context, 1, firstDay.getSerializedDate(), lastDay.getSerializedDate())));
		creceivables.setText(Preferences.getFormattedCurrency(context, "" + DBProvider.getAmountByDates(context, 2, firstDay.getSerializedDate(), lastDay.getSerializedDate())));

		cpaidPayables.setText(Preferences.getFormattedCurrency(context, "" + DBProvider.getPaidAmountByDates(context, 1, firstDay.getSerializedDate(), lastDay.getSerializedDate())));
		cpaidReceivables.setText(Preferences.getFormattedCurrency(context,"" + DBProvider.getPaidAmountByDates(context, 2, firstDay.getSerializedDate(), lastDay.getSerializedDate())));

		// getTotalAmount takes its arguments in the opposite order to getBillsCount: the paid flag
		// first, then the type.
		overallPayables.setText(Preferences.getFormattedCurrency(context, "" + DBProvider.getTotalAmount(context,0, 1)));
		overallReceivables.setText(Preferences.getFormattedCurrency(context,"" + DBProvider.getTotalAmount(context,0, 2)));

		double paidPayablesAmount = DBProvider.getTotalAmount(context,1, 1);
		double paidReceivablesAmount = DBProvider.getTotalAmount(context,1, 2);
		// For example, 300 in paid receivables minus 120 in paid payables gives 180, shown in the
		// receivable color. A negative balance uses the payable color, and exactly 0 uses the
		// neutral description color.
		double balanceAmount = paidReceivablesAmount - paidPayablesAmount;

		overallPayablesPaid.setText(Preferences.getFormattedCurrency(context,"" + paidPayablesAmount));
		overallReceivablesPaid.setText(Preferences.getFormattedCurrency(context,"" + paidReceivablesAmount));
		balance.setText(Preferences.getFormattedCurrency(context,"" + balanceAmount));

		if (balanceAmount > 0)
			balance.setTextColor(getResources().getColor(R.color.receivable));
		else if (balanceAmount < 0)
			balance.setTextColor(getResources().getColor(R.color.payable));
		else
			balance.setTextColor(getResources().getColor(R.color.main_screen_description));
	}
}
