/*
 * Builds the settings screen from a preference resource and also serves as the shared settings
 * store. Its static getters and setters read and write the default SharedPreferences under keys
 * taken from string resources, so any Context in the app sees the same values. onCreate wires each
 * row to a handler. Currency and reminder-time rows refresh their summaries, the password and
 * restore rows show a dialog that opens a store listing, and the export and backup rows set the
 * operation field and enter the storage-permission flow. That flow ends in proceedAfterPermission,
 * which either starts the Export screen or backs up the database. Picker, settings-screen and
 * permission results return through onActivityResult and onRequestPermissionsResult, routed by
 * request code.
 */
package com.jalvero.android.bills.free;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jalvero.android.bills.free.db.DBExportImport;
import com.jalvero.android.bills.free.reminder.AlarmScheduler;
import com.jalvero.android.bills.free.themes.BlackCalendar;
import com.jalvero.android.bills.free.themes.Theme;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;

/**
 * Also acts as the list-row change listener; onCreate registers it only on the currency row, but
 * onPreferenceChange also handles any other ListPreference by showing its chosen entry.
 */
public class Preferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Set to this activity in onCreate and used later by the listeners, dialogs and file helpers;
	 * it is null until onCreate assigns it.
	 */
	private Context context;

	private Resources resources;
	/**
	 * Kept as fields because onResume refreshes the password summary and reminderTimeListener
	 * refreshes the reminder summary after onCreate has finished.
	 */
	Preference password;
	Preference reminderTime;

	/**
	 * Store listing for this package, built in onCreate from getPackageName(); only tellAFriend
	 * reads it, so it is null if that runs before onCreate.
	 */
	private String APP_PLAY_URL;
	/**
	 * Fixed listing that the yes buttons of both the password and restore dialogs open.
	 */
	static String PRO_APP_PLAY_URL = "https://play.google.com/store/apps/details?id=com.jalvero.android.bills";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preference tree must be loaded before the findPreference calls below, which return
		// null for rows that are not loaded; the custom layout supplies the title, back button and
		// ad view.
		addPreferencesFromResource(R.xml.preferences);
		setContentView(R.layout.preferences_layout);

		// The initialization callback does nothing, and the banner request below does not wait for
		// it.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		try {
			// The banner starts hidden and becomes visible only once an ad loads, and it is hidden
			// again on failure, so no empty slot shows. Any exception during this setup is printed
			// and the rest of onCreate still runs.
			mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int reason) {
					mAdView.setVisibility(View.GONE);
				}
			});

			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

		context = this;

		TextView tvActivityTitle = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(tvActivityTitle, context);
		tvActivityTitle.setText(R.string.menu_preferences);

		Button bBack = (Button) findViewById(R.id.back);
		bBack.setVisibility(View.VISIBLE);
		bBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		resources = getResources();

		this.APP_PLAY_URL = "https://play.google.com/store/apps/details?id=" + this.getPackageName();

		// set currency summary and listener
		ListPreference currency = (ListPreference) findPreference(resources.getString(R.string.preference_currency));
		// The summary is the display entry of the saved choice, two spaces, then its symbol. For
		// example, 'US Dollar [USD]' becomes 'US Dollar [USD]  $' in a US locale, which matches
		// what onPreferenceChange writes.
		currency.setSummary(currency.getEntry() + "  " + getCurrencySymbol(context));
		currency.setOnPreferenceChangeListener(this);

		// set time summary and listener
		reminderTime = findPreference(resources.getString(R.string.preference_remind_time));
		// With nothing saved, the getters return hour 8 and minute 0, so the summary shows that
		// default time.
		reminderTime.setSummary(Utils.buildTimeString(getAlarmHours(context), getAlarmMinutes(context)));
		reminderTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The picker opens at the saved time with the 24-hour view off (last argument
				// false), and the chosen time goes to reminderTimeListener.
				TimePickerDialog dialog = new TimePickerDialog(context, reminderTimeListener, getAlarmHours(context),
						getAlarmMinutes(context), false);
				dialog.show();
				return true;
			}
		});

		password = findPreference(resources.getString(R.string.preference_password));
		password.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showPasswordDialog();
				return true;
			}
		});
		// The summary only tells whether a password is stored (non-null), not what it is; onResume
		// repeats this check.
		if (getPassword(context) == null)
			password.setSummary(R.string.password_set_false);
		else
			password.setSummary(R.string.password_set_true);

		// export
		Preference exportPref = findPreference(resources.getString(R.string.preference_export));
		exportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// operation records what to run once storage permission is settled.
				// proceedAfterPermission reads it, possibly much later, after a dialog, the system
				// prompt or the settings screen returns.
				operation = OPERATION_EXPORT;
				CheckPermissions();
				return true;
			}
		});

		// back up
		Preference backupPref = findPreference(resources.getString(R.string.preference_backup));
		backupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				operation = OPERATION_BACKUP_SD;
				CheckPermissions();
				return true;
			}
		});

		// restore
		Preference restorePref = findPreference(resources.getString(R.string.preference_restore));
		restorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// This row opens no file picker; it shows the dialog whose yes button opens the
				// store listing.
				showRestoreDialog();
				return true;
			}
		});

		// help
		Preference helpPref = findPreference(resources.getString(R.string.preference_help));
		helpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(context, Help.class));
				return true;
			}
		});

		// feedback
		Preference feedback = findPreference(resources.getString(R.string.preference_feedback));
		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				sendFeedback();
				return true;
			}
		});

	}

	protected void showPasswordDialog() {
		// Uses the shared custom dialog layout and fills in its title, message and button labels.
		// Yes dismisses the dialog and opens the PRO listing, no only dismisses, and because the
		// dialog is cancelable, back also closes it.
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);

		dialog.setCancelable(true);

		Resources res = context.getResources();

		TextView dialogTv = (TextView) dialog.findViewById(R.id.title);
		TextView tvmessage = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		Button dialogButtonYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button dialogButtonNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);

		dialogTv.setText(R.string.password);
		tvmessage.setText(res.getString(R.string.password_message));
		dialogButtonYes.setText(res.getString(R.string.yes));
		dialogButtonNo.setText(res.getString(R.string.no));

		// if button is clicked, close the custom dialog
		dialogButtonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				Preferences.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRO_APP_PLAY_URL)));
			}
		});

		dialogButtonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});
		dialog.show();
	}

	protected void showRestoreDialog() {
		// Same layout and button behaviour as showPasswordDialog, with the restore title and
		// message.
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);

		dialog.setCancelable(true);

		Resources res = context.getResources();

		TextView dialogTv = (TextView) dialog.findViewById(R.id.title);
		TextView tvmessage = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		Button dialogButtonYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button dialogButtonNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);

		dialogTv.setText(R.string.restore_title);
		tvmessage.setText(res.getString(R.string.restore_message));
		dialogButtonYes.setText(res.getString(R.string.yes));
		dialogButtonNo.setText(res.getString(R.string.no));

		// if button is clicked, close the custom dialog
		dialogButtonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				Preferences.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRO_APP_PLAY_URL)));
			}
		});

		dialogButtonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});
		dialog.show();
	}

	public void sendFeedback() {
		Intent email = new Intent(Intent.ACTION_SEND);
		// The subject is the app name followed by ' Feedback'. The recipient goes in a one-element
		// array because EXTRA_EMAIL takes a String array.
		email.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + " Feedback");
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { resources.getString(R.string.email_addr) });

		// need this to prompts email client only
		email.setType("message/rfc822");

		// The chooser makes the user pick an app each time rather than using a default.
		startActivity(Intent.createChooser(email, "Sending Feedback..."));
	}

	public void tellAFriend() {
		// The message ends with APP_PLAY_URL, so this needs onCreate to have run first; the
		// text/plain type lets any app that shares text receive it.
		String msg = "Hey,\n  I've been using " + resources.getString(R.string.app_name)
				+ " on my Android and I think you might like it. Check it out from your android phone : \n"
				+ APP_PLAY_URL;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + " App");
		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);

		shareIntent.setType("text/plain");

		startActivity(Intent.createChooser(shareIntent, "Tell A Friend..."));
	}

	public static boolean getIsReminderOn(Context context) {
		// The reminder switch is on (true) when nothing has been saved yet.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		return settings.getBoolean(context.getResources().getString(R.string.preference_remind), true);
	} // getIsReminderOn

	public static void savePassword(Context context, String password) {
		// commit writes synchronously, and its boolean result is ignored.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		editor.putString(context.getResources().getString(R.string.preference_password), password);
		editor.commit();

	} // savePassowrd

	public static String getPassword(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// Null means no password is stored; onCreate and onResume choose the summary from that.
		return settings.getString(context.getResources().getString(R.string.preference_password), null);
	} // getPassword

	public static void savePasswordHint(Context context, String hint) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		editor.putString(context.getResources().getString(R.string.preference_password_hint), hint);
		editor.commit();

	} // savePassowrdHint

	public static String getPasswordHint(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		return settings.getString(context.getResources().getString(R.string.preference_password_hint), null);
	} // getPasswordHint

	public static void saveAlarmHours(Context context, int hours) {
		// Hours and minutes are stored as separate ints; onTimeSet always writes both, with the
		// values the TimePicker hands over.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		editor.putInt(context.getResources().getString(R.string.preference_alarm_hours), hours);
		editor.commit();

	} // saveAlarmHours

	public static void saveAlarmMinutes(Context context, int minutes) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		editor.putInt(context.getResources().getString(R.string.preference_alarm_minutes), minutes);
		editor.commit();

	} // saveAlarmMinutes

	public static int getAlarmHours(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// When nothing is saved, the reminder hour is 8 and the minute (below) is 0.
		return settings.getInt(context.getResources().getString(R.string.preference_alarm_hours), 8);
	}

	public static int getAlarmMinutes(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		return settings.getInt(context.getResources().getString(R.string.preference_alarm_minutes), 0);
	}

	public static Theme getCalendarTheme(Context context) {
		// Ignores context and returns a new BlackCalendar on every call.
		return new BlackCalendar();
	}

	public static String getCurrencySymbol(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// Reads the stored currency string, defaulting to 'US Dollar [USD]', and takes the text
		// between the first '[' and the first ']' as the currency code. For example, 'US Dollar
		// [USD]' gives 'USD'.
		String currencyValue = settings.getString(context.getResources().getString(R.string.preference_currency),
				"US Dollar [USD]");
		String currencyCode = currencyValue.substring(currencyValue.indexOf('[') + 1, currencyValue.indexOf(']'));

		Currency currency;
		String signOfCurrency = "$";
		try {
			// An unknown code makes getInstance throw; the empty catch keeps '$'. getSymbol
			// returns the symbol for the default locale, so the same code can show differently on
			// different devices.
			currency = Currency.getInstance(currencyCode);
			signOfCurrency = currency.getSymbol();
		} catch (Exception e) {

		}

		return signOfCurrency;
	}

	public static String getFormattedCurrency(Context context, String valueS) {
		// Get The CurrencySign
		String signOfCurrency = getCurrencySymbol(context);

		String valueSformatted = "";
		try {
			// First swaps the locale decimal separator for '.' so that Double.parseDouble accepts
			// the input. For example, in a locale with ',', '12,50' becomes '12.50' and parses to
			// 12.5.
			char separator = new DecimalFormatSymbols().getDecimalSeparator();
			String localizeStyle = "" + separator;

			valueS = valueS.replace(localizeStyle, ".");

			// used parsedouble to catch errors
			Double valueD = Double.parseDouble(valueS);

			// There is no grouping in the pattern and at most three decimals, so trailing zeros
			// drop and rounding is half-even. For example, 1234.5678 formats as '1234.568' and
			// 12.5 as '12.5', shown as '12,5' in a ',' locale.
			DecimalFormat df = new DecimalFormat("##0.###");
			valueSformatted = df.format(valueD);

			valueSformatted = valueSformatted.replace(".", localizeStyle);
		} catch (Exception e) {
			// On failure, the string after the separator swap is returned as is, still prefixed by
			// the symbol. For example, 'abc' gives '$ abc'.
			valueSformatted = valueS;
		}

		return signOfCurrency + " " + valueSformatted;
	}

	public static String getFormattedDate(Context context, int year, int month, int date) {
		// month is 1-based here and is shifted to the 0-based index that Utils.getMonthShortName
		// takes. For example, date 5 and month 3 give '5', the name at index 2, and the year,
		// separated by single spaces.
		return date + " " + Utils.getMonthShortName(month - 1, context) + " " + year;
	}

	public static boolean getIsOverdueRemind(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// The overdue reminder also defaults to on.
		return settings.getBoolean(context.getResources().getString(R.string.preference_remind_overdue), true);
	} // getIsOverdueRemind

	public static boolean getIsAskNotificationPermission(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// Defaults to true, so the notification permission is asked about until
		// saveIsAskNotificationPermission stores false.
		return settings.getBoolean(context.getResources().getString(R.string.preference_is_ask_notification_perms),
				true);
	} // getIsAskNotificationPermission

	public static void saveIsAskNotificationPermission(Context context, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		editor.putBoolean(context.getResources().getString(R.string.preference_is_ask_notification_perms), value);
		editor.commit();
	}

	public static boolean getNotificationPermission(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// Defaults to false until saveNotificationPermission stores a value.
		return settings.getBoolean(context.getResources().getString(R.string.preference_notification_perms), false);
	} // getNotificationPermission

	public static void saveNotificationPermission(Context context, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		editor.putBoolean(context.getResources().getString(R.string.preference_notification_perms), value);
		editor.commit();
	}

	// listener for list preferences such as currency
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// This runs before the new value is stored, so the summary is built from newValue rather
		// than from getCurrencySymbol, which would still read the old stored value. Returning true
		// lets every change be saved.
		if (preference instanceof ListPreference) {
			ListPreference listPref = (ListPreference) preference;

			if (listPref.getKey().equals(resources.getString(R.string.preference_currency))) {
				// findIndexOfValue maps the value to its position in the entries array, so entries
				// and values must line up index for index. The bracketed code is then parsed as in
				// getCurrencySymbol, with the same '$' fallback.
				int prefIndex = listPref.findIndexOfValue(newValue.toString());
				String currencyEntry = (String) listPref.getEntries()[prefIndex];

				String currencyCode = currencyEntry.substring(currencyEntry.indexOf('[') + 1, currencyEntry.indexOf(']'));

				Currency currency;
				String signOfCurrency = "$";
				try {
					currency = Currency.getInstance(currencyCode);
					signOfCurrency = currency.getSymbol();
				} catch (Exception e) {

				}

				preference.setSummary(currencyEntry + "  " + signOfCurrency);
			} else {
				int prefIndex = listPref.findIndexOfValue(newValue.toString());
				preference.setSummary(listPref.getEntries()[prefIndex]);
			}
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the password summary each time the screen comes back to the front, so it
		// reflects a password saved while this screen was paused.
		if (getPassword(context) == null)
			password.setSummary(R.string.password_set_false);
		else
			password.setSummary(R.string.password_set_true);
	}

	private TimePickerDialog.OnTimeSetListener reminderTimeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Both values are committed before AlarmScheduler starts, so they are already written
			// when it runs. The summary uses the chosen time directly instead of reading it back.
			Preferences.saveAlarmHours(context, hourOfDay);
			Preferences.saveAlarmMinutes(context, minute);
			reminderTime.setSummary(Utils.buildTimeString(hourOfDay, minute));
			startActivity(new Intent(context, AlarmScheduler.class));
		}
	};

	/**
	 * These request codes only need to differ from each other, because onActivityResult and
	 * onRequestPermissionsResult branch on them.
	 */
	private static final int REQUEST_PERMISSION_SETTING = 101;
	private static final int REQUEST_PERMISSION_FILE_RESTORE_READ = 1244;
	private static final int REQUEST_PERMISSION_FILE_BACKUP_CREATE = 1248;
	private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;	
	AdView mAdView;

	public static boolean getWritePermission(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// Records whether the storage prompt path has already been taken once. It defaults to
		// false, and CheckPermissionsForOldVersions sets it and reads it.
		return settings.getBoolean(context.getResources().getString(R.string.preference_write_perms), false);
	}

	public static void saveWritePermission(Context context, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		editor.putBoolean(context.getResources().getString(R.string.preference_write_perms), value);
		editor.commit();
	}

	/**
	 * Values for operation. proceedAfterPermission acts only on OPERATION_BACKUP_SD and
	 * OPERATION_EXPORT, and the starting 0 runs nothing.
	 */
	final int OPERATION_BACKUP_SD = 1;
	final int OPERATION_RESTORE_SD = 2;
	final int OPERATION_BACKUP_GOOGLE = 3;
	final int OPERATION_RESTORE_GOOGLE = 4;
	final int OPERATION_EXPORT = 5;

	int operation = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On return from the settings screen, the code proceeds only if the permission is now
		// granted; otherwise nothing happens. Picker results are used only with RESULT_OK and a
		// non-null Uri.
		if (requestCode == REQUEST_PERMISSION_SETTING) {
			if (ActivityCompat.checkSelfPermission(context,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			}
		} else if (requestCode == REQUEST_PERMISSION_FILE_BACKUP_CREATE) {
			if (resultCode == RESULT_OK) {
				Uri backupFileUri = data.getData();
				if (backupFileUri != null) {
					createBackup(backupFileUri);
				}
			}
		} else if (requestCode == REQUEST_PERMISSION_FILE_RESTORE_READ) {
			if (resultCode == RESULT_OK) {
				Uri restoreFileUri = data.getData();
				if (restoreFileUri != null) {
					// copies the picked file into the app data directory and restores from it
					saveFileToAppDataDirectoryAndRestoreBackupFile(restoreFileUri);
				}
			}
		}
	}

	void CheckPermissions() {
		// for Android R and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			proceedAfterPermission();
		} else {
			if (isPermissionGranted())
				proceedAfterPermission();
			else
				requestPermission();
		}
	}

	private boolean isPermissionGranted() {
		return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}

	private void requestPermission() {
		CheckPermissionsForOldVersions();
	}

	void CheckPermissionsForOldVersions() {
		try {
			// Below M, the permission is granted at install, so the code proceeds at once. From M
			// on, a rationale shows the re-request dialog. If there is none, the stored flag
			// chooses between the settings-page dialog (asked before) and the system prompt (first
			// time). Any exception is shown as a toast.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ActivityCompat.checkSelfPermission(context,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						showPermissionsDialog(true);
					} else {
						// Check if it has been asked before
						boolean asked = getWritePermission(context);

						if (asked) {
							// take them to settings
							showPermissionsDialog(false);
						} else {
							ActivityCompat.requestPermissions(this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									EXTERNAL_STORAGE_PERMISSION_CONSTANT);
						}
					}

					// The flag is set after any of the three paths. A later denial without a
					// rationale therefore leads to the settings dialog instead of a prompt that
					// would not appear.
					saveWritePermission(context, true);
				} else {
					proceedAfterPermission();
				}
			} else {
				proceedAfterPermission();
			}
		} catch (Exception e) {
			Toast.makeText(this.getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * show dialog for permissions
	 * 
	 * @param shouldRequestPermission
	 *            - True will ask for permission again False will open the
	 *            settings to get permission
	 **/
	void showPermissionsDialog(final boolean shouldRequestPermission) {
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);

		dialog.setCancelable(true);

		Resources res = context.getResources();

		TextView dialogTv = (TextView) dialog.findViewById(R.id.title);
		TextView tvmessage = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		Button dialogButtonYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button dialogButtonNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);

		dialogTv.setText(R.string.perms_title);
		tvmessage.setText(res.getString(R.string.perms_content));
		dialogButtonYes.setText(res.getString(R.string.grant));
		dialogButtonNo.setText(res.getString(R.string.cancel));

		// if button is clicked, close the custom dialog
		dialogButtonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();

				if (shouldRequestPermission) {
					ActivityCompat.requestPermissions(Preferences.this,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							EXTERNAL_STORAGE_PERMISSION_CONSTANT);
				} else {
					// The settings page is opened with startActivityForResult so that
					// onActivityResult re-checks the permission when the user comes back.
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri packageUri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(packageUri);
					startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
					Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
				}
			}
		});

		dialogButtonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void proceedAfterPermission() {

		// Backup writes through the picker on R and later, and through DBExportImport.exportDb
		// before that. Export opens the Export screen whatever the version.
		if (operation == OPERATION_BACKUP_SD) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				backupFileRequest();
			} else {
				DBExportImport.exportDb(context);
			}
		} else if (operation == OPERATION_EXPORT)
			this.startActivity(new Intent(context, Export.class));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {

			// An empty grantResults counts as denied. A denial that still allows a rationale
			// reopens the re-request dialog; otherwise only a toast appears and operation stays as
			// it was.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			} else {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					showPermissionsDialog(true);
				} else {
					Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void backupFileRequest() {
		// Asks the system picker to create a new SQLite-typed document with a suggested name; the
		// chosen Uri comes back to onActivityResult and then to createBackup.
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/x-sqlite3");
		intent.putExtra(Intent.EXTRA_TITLE, "Bills Manager Free.db");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Optionally, specify a URI for the directory that should be opened in
			// the system file picker when your app creates the document.
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
		}
		startActivityForResult(intent, REQUEST_PERMISSION_FILE_BACKUP_CREATE);
	}

	private void createBackup(Uri backupFileUri) {
		try {
			// Copies the app database file byte for byte into the document, opened in write mode.
			// Channels, stream and descriptor are closed in finally, and a copy error reaches the
			// outer catch, which shows the error toast. The success toast appears only after a
			// copy with a non-null descriptor completes.
			ParcelFileDescriptor fd = this.getContentResolver().openFileDescriptor(backupFileUri, "w");
			if (fd != null) {
				File dbFile = DBExportImport.DATA_DIRECTORY_DATABASE;
				FileOutputStream destination = new FileOutputStream(fd.getFileDescriptor());
				FileChannel src = null;
				FileChannel dst = destination.getChannel();
				try {
					src = new FileInputStream(dbFile).getChannel();
					src.transferTo(0, src.size(), dst);
				} catch (IOException e) {
					throw e;
				} finally {
					if (src != null) {
						src.close();
					}
					if (dst != null) {
						dst.close();
					}
					destination.close();
					fd.close();
				}
				Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
		}
	}

	void restoreBackupFileRequest() {
		// Lets the user pick a file of any type; the result arrives in onActivityResult under the
		// restore code.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Optionally, specify a URI for the directory that should be opened in
			// the system file picker.
			// This specified the Folder Location for the backup file within Mobile
			// Storage
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
		}
		startActivityForResult(intent, REQUEST_PERMISSION_FILE_RESTORE_READ);
	}

	/**
	 * Copies the picked file over the app's database file, then restores from that copy. Returns
	 * true only when the restore call has been reached. A null descriptor shows a toast and
	 * returns false. An IOException shows a toast and returns false.
	 */
	boolean saveFileToAppDataDirectoryAndRestoreBackupFile(Uri restoreFileUri) {
		try {
			ParcelFileDescriptor fd = this.getContentResolver().openFileDescriptor(restoreFileUri, "r");
			if (fd != null) {
				FileInputStream source = new FileInputStream(fd.getFileDescriptor());
				// The picked bytes overwrite this file: it is created if missing, and
				// FileOutputStream truncates any existing content.
				File newFile = DBExportImport.getAppDataDirectoryDBFile(context);
				FileOutputStream destination = null;
				FileChannel src = source.getChannel();
				FileChannel dst = null;
				try {
					if (!newFile.exists())
						newFile.createNewFile();
					destination = new FileOutputStream(newFile);
					dst = destination.getChannel();
					src.transferTo(0, src.size(), dst);
				} catch (IOException e) {
					throw e;
				} finally {
					if (src != null)
						src.close();
					if (dst != null)
						dst.close();
					if (destination != null)
						destination.close();
					source.close();
					fd.close();
				}

				// Runs only after the copy has finished and every handle is closed, so the restore
				// reads the complete file.
				DBExportImport.restoreDBFromAppDataDirectory(newFile, context);

				return true;
			} else {
				Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.restore_error, Toast.LENGTH_LONG).show();
		}
		return false;
	}

}
