/*
 * Exercises the settings screen: currency choice and formatting, reminder time and switches,
 * feedback mail, backup into a picked document, export to app storage, help, and the Pro-only
 * password and restore entries. click taps a preference by key through the list adapter.
 * deviceDatabase copies a seeded database to the fixed path that the export code reads, and
 * firstTitle opens a written copy to show what it holds. Docs acts as the document provider, so a
 * content URI from a simulated picker resolves to a real file.
 */
package com.jalvero.android.bills.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvero.android.bills.free.db.DBExportImport;
import com.jalvero.android.bills.free.reminder.AlarmScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Clicks the row of the preference with that key, as a tap on the settings list does. */
	private static void click(Preferences p, String key) {
		// Every adapter item whose key matches is clicked, with a null view and its position as
		// the id; the looper is then idled so the dialogs and summary changes caused by the click
		// have run.
		ListView list = p.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				list.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Preferences open() {
		return Robolectric.buildActivity(Preferences.class).setup().get();
	}

	/** The host as a device has it: storage mounted, the database at DBExportImport's fixed path. */
	private void deviceDatabase() throws Exception {
		// The fixed path must lie under ANDROID_DATA, and the assertion fails early when the
		// runner has not set that variable.
		String data = System.getenv("ANDROID_DATA");
		assertTrue("surefire sets ANDROID_DATA", data != null
				&& DBExportImport.DATA_DIRECTORY_DATABASE.getPath().startsWith(data));
		// External storage is reported as mounted, and a Rent bill is stored so that the copied
		// database has a known first title.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestData.bill("Rent", TestData.day(3), 80, 1, 2);
		File db = DBExportImport.DATA_DIRECTORY_DATABASE;
		db.getParentFile().mkdirs();
		// The app's own database file is copied over whatever is already at the fixed path, after
		// its parent directories have been made.
		Files.copy(app.getDatabasePath("seabills.db").toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static String firstTitle(File db) {
		// Opened read-only and closed after the single query; stringForQuery returns the title of
		// the first row.
		SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		String t = DatabaseUtils.stringForQuery(d, "select title from events", null);
		d.close();
		return t;
	}

	@Test
	public void settingsChangeCurrencyReminderTimeAndSwitchesAndSendFeedback() {
		Preferences p = open();
		// The default summary is the US dollar; entry 1 of the choice list is the euro, which
		// changes both the summary and the symbol used by getFormattedCurrency.
		Preference currency = p.findPreference("preference_currency");
		assertEquals("US Dollar [USD]  $", currency.getSummary().toString());
		click(p, "preference_currency");
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		choices.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Euro [EUR]  €", currency.getSummary().toString());
		assertEquals("€ 12.5", Preferences.getFormattedCurrency(p, "12.5"));

		click(p, "preference_remind_time");
		// The time 21:30 shows as 9:30 PM in 12-hour form, and saving it starts AlarmScheduler;
		// building that activity sets the daily alarm, which must fall in the future.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(21, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("9:30 PM", p.findPreference("preference_remind_time").getSummary().toString());
		Intent scheduler = shadowOf(p).getNextStartedActivity();
		assertEquals(AlarmScheduler.class.getName(), scheduler.getComponent().getClassName());
		Robolectric.buildActivity(AlarmScheduler.class, scheduler).setup();
		assertTrue(TestData.dailyAlarm(21, 30).getTriggerAtMs() > System.currentTimeMillis());

		// Reminders start on, and each click on a switch preference flips it, so one click turns
		// off the reminder and another turns off the overdue reminder.
		assertTrue(Preferences.getIsReminderOn(p));
		click(p, "preference_remind");
		assertFalse(Preferences.getIsReminderOn(p));
		click(p, "preference_remind_overdue");
		assertFalse(Preferences.getIsOverdueRemind(p));

		click(p, "preference_feedback");
		// Feedback starts an intent whose EXTRA_INTENT holds the send intent carrying the address.
		Intent mail = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	/** The picked document: a content URI whose provider opens a file, as the document picker's does. */
	public static class Docs extends ContentProvider {
		/**
		 * The file served for every URI, set by the test before the provider is used.
		 */
		static File file;

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}

		@Override public boolean onCreate() { return true; }
		/**
		 * Only openFile is used here; the other provider methods return null, 0 or true.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void backupCopiesTheDatabaseIntoThePickedDocument() throws Exception {
		deviceDatabase();
		// The file is created and named in Docs before the provider is registered under the
		// authority "docs", which the result URI below names.
		File picked = Docs.file = new File(app.getCacheDir(), "picked.db");
		picked.createNewFile();
		Robolectric.setupContentProvider(Docs.class, "docs");
		Preferences p = open();
		click(p, "preference_backup");
		// Backup asks for a new document; answering RESULT_OK with the docs URI makes the app
		// write the database through Docs.openFile into picked.
		ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
		shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://docs/picked.db")));
		assertEquals("Backup saved", ShadowToast.getTextOfLatestToast());
		// The Rent bill stored by deviceDatabase is found in the written file.
		assertEquals("Rent", firstTitle(picked));
	}

	@Test
	public void passwordAndRestoreOnlyLeadToTheProStorePage() {
		Preferences p = open();
		// Each Pro-only entry shows a message dialog, and Yes opens the store page by ACTION_VIEW
		// with nothing else started.
		String[][] cases = { { "preference_password", "Password protection comes with the Pro version. Get it now?" },
				{ "preference_restore", "Restore comes with the Pro version. Get it now?" } };
		for (String[] c : cases) {
			click(p, c[0]);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(c[1], ((TextView) d.findViewById(R.id.tvmessagedialogtext)).getText().toString());
			d.findViewById(R.id.bmessageDialogYes).performClick();
			Intent store = shadowOf(p).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("https://play.google.com/store/apps/details?id=com.jalvero.android.bills", store.getDataString());
			assertNull(shadowOf(p).getNextStartedActivity());
		}
		// Neither entry sets a password, so none is stored and the summary says so.
		assertNull(Preferences.getPassword(p));
		assertEquals("No password set", p.findPreference("preference_password").getSummary().toString());
	}

	@Test
	public void exportAndHelpOpenFromSettings() throws Exception {
		deviceDatabase();
		Preferences p = open();
		click(p, "preference_export");
		// Export is an activity that writes the file and finishes during setup, showing the same
		// toast as backup; its file is named after the app and placed in the external files
		// directory.
		Intent export = shadowOf(p).getNextStartedActivity();
		assertEquals(Export.class.getName(), export.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(Export.class, export).setup().get().isFinishing());
		assertEquals("Backup saved", ShadowToast.getTextOfLatestToast());
		assertEquals("Rent", firstTitle(new File(app.getExternalFilesDir(null), "Bills Manager Free.db")));

		click(p, "preference_help");
		Intent help = shadowOf(p).getNextStartedActivity();
		Help h = Robolectric.buildActivity(Help.class, help).setup().get();
		assertEquals("Help", ((TextView) h.findViewById(R.id.title)).getText().toString());
		// The help text sits in the first child of the second child of the page under the content
		// root.
		ViewGroup page = (ViewGroup) ((ViewGroup) h.findViewById(android.R.id.content)).getChildAt(0);
		TextView text = (TextView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
		assertEquals(h.getText(R.string.help_text).toString(), text.getText().toString());
	}

	@Test
	public void currencyFormattingAndSymbol() {
		assertEquals("$", Preferences.getCurrencySymbol(app));
		// Amounts are rounded to at most three decimals with trailing zeros dropped, so 1234.5678
		// gives 1234.568, 10.0 gives 10 and −3.50 gives −3.5; text that is not a number follows
		// the symbol unchanged.
		assertEquals("$ 1234.568", Preferences.getFormattedCurrency(app, "1234.5678"));
		assertEquals("$ 10", Preferences.getFormattedCurrency(app, "10.0"));
		assertEquals("$ -3.5", Preferences.getFormattedCurrency(app, "-3.50"));
		assertEquals("$ abc", Preferences.getFormattedCurrency(app, "abc"));
		// The symbol is looked up from the saved currency name, and an unknown name falls back to
		// "$".
		String[][] cases = { { "British Pound [GBP]", "£" }, { "Japanese Yen [JPY]", "¥" }, { "Nowhere [ABC]", "$" } };
		for (String[] c : cases) {
			// commit writes synchronously, so the very next read sees the new name.
			android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putString("preference_currency", c[0]).commit();
			assertEquals(c[1], Preferences.getCurrencySymbol(app));
		}
		// The last name saved is the unknown one, so formatting uses $.
		assertEquals("$ 7", Preferences.getFormattedCurrency(app, "7"));
	}
}
