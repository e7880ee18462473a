/*
 * Shows the help layout under a title bar that uses the shared title font; its back button is made
 * visible and only finishes the activity.
 */
package com.jalvero.android.bills.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

/**
 * Shows how the screens are used; the text is the help_text string.
 */
public class Help extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.help);
		Utils.setTitleFont(title, this);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
