package com.jalvero.android.bills.free;

import android.app.Activity;
import android.os.Bundle;

import com.jalvero.android.bills.free.db.DBExportImport;

/**
 * Shows no UI. It copies the database to the app's external files directory, then closes at once.
 * The toast is made on the application context, so it stays on screen after this activity ends.
 */
public class Export extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DBExportImport.exportDbToAppDataDirectory(getApplicationContext(), true);
		finish();
	}
}
