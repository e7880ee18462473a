/*
 * Shows today's reminder lines and the overdue count in a dialog-style screen, using the same
 * queries and wording as AlarmReceiver, and closes without showing anything when reminders are off
 * or the text is empty. When there is text it plays a tone and vibrates, and the two buttons
 * either open Main or just close. Leaving the foreground runs onPause, which updates auto-pay
 * events, re-arms the daily alarm and refreshes the home-screen widgets. The context field is set
 * to the activity early in onCreate and read later by playSoundAndVibrate and onPause.
 */
package com.jalvero.android.bills.free.reminder;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalvero.android.bills.free.CalendarStyle;
import com.jalvero.android.bills.free.Main;
import com.jalvero.android.bills.free.Preferences;
import com.jalvero.android.bills.free.R;
import com.jalvero.android.bills.free.Utils;
import com.jalvero.android.bills.free.WidgetProvider;
import com.jalvero.android.bills.free.db.DateSerializer;
import com.jalvero.android.bills.free.db.Event;

import java.util.Calendar;

public class ScheduledActivity extends Activity {

    Context context;

    @Override
    protected void onCreate(Bundle icicle) {
        // A tap outside the dialog window must not close it; setFinishOnTouchOutside exists from
        // Honeycomb on, and older versions instead stop watching outside touches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }
        super.onCreate(icicle);
        // requestWindowFeature has to come before setContentView, so the title bar is removed
        // here, ahead of the dialog layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;

        final boolean isReminderOn = Preferences.getIsReminderOn(this);
        setContentView(R.layout.dialog);

        final Intent intent = getIntent();

        final Uri data;
        // An intent without data gets Event.CONTENT_URI as its data.
        if (intent.getData() == null) {
            data = Event.CONTENT_URI;
            intent.setData(data);
        }

        // With reminders off the dialog closes at once, before it is filled or makes a sound.
        if (!isReminderOn) {
            // Finishing inside onCreate sends the activity straight to onDestroy, so onPause and
            // its alarm re-arming do not run on this path.
            finish();
            return;
        }

        boolean showOverdueReminderSetting = Preferences.getIsOverdueRemind(context);

        DateSerializer currentDate = new DateSerializer();
        Calendar mCal = Calendar.getInstance();
        mCal.set(currentDate.getYear(), currentDate.getMonth(), currentDate.getDay());

        // Today's window, 00:00 to 23:59; reminder dates are matched inside it and overdue event
        // dates before its start.
        DateSerializer startdateSerial = new DateSerializer(currentDate.getYear(),
                currentDate.getMonth(), currentDate.getDay(), 0, 0);
        DateSerializer enddateSerial = new DateSerializer(currentDate.getYear(),
                currentDate.getMonth(), currentDate.getDay(), 23, 59);
        // Both queries leave out rows whose REMIND_BEFORE or STATUS value is 1.
        StringBuilder whereStatement = new StringBuilder();
        whereStatement.append(Event.REMINDER_DATE);
        whereStatement.append(" >= ");
        whereStatement.append(startdateSerial.getSerializedDate());
        whereStatement.append(" AND ");
        whereStatement.append(Event.REMINDER_DATE);
        whereStatement.append(" <= ");
        whereStatement.append(enddateSerial.getSerializedDate());

        whereStatement.append(" AND ");
        whereStatement.append(Event.REMIND_BEFORE);
        whereStatement.append(" != 1");

        whereStatement.append(" AND ");
        whereStatement.append(Event.STATUS);
        whereStatement.append(" != 1");

        int overdueTotal = 0;

        if (showOverdueReminderSetting) {
            StringBuilder whereStatementOverdue = new StringBuilder();
            whereStatementOverdue.append(Event.EVENT_DATE);
            whereStatementOverdue.append(" < ");
            whereStatementOverdue.append(startdateSerial.getSerializedDate());
            whereStatementOverdue.append(" AND ");
            whereStatementOverdue.append(Event.REMIND_BEFORE);
            whereStatementOverdue.append(" != 1");
            whereStatementOverdue.append(" AND ");
            whereStatementOverdue.append(Event.STATUS);
            whereStatementOverdue.append(" != 1");

            // managedQuery hands the cursor's lifecycle to the activity, so neither cursor is
            // closed here; the overdue cursor is only counted.
            Cursor cursorResultOverdue = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION,
                    whereStatementOverdue.toString(), null, Event.DEFAULT_SORT_ORDER);
            if (cursorResultOverdue.getCount() > 0) {
                overdueTotal = cursorResultOverdue.getCount();
            }
        }
        Cursor cursorResult = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION,
                whereStatement.toString(), null, Event.DEFAULT_SORT_ORDER);
        String listItems = "";

        if (cursorResult.getCount() > 0) {
            // Only run this if reminders are greater than 0
            cursorResult.moveToFirst();
            // One line per row: type 2 reads "Receive <amount> from <title>", any other type reads
            // "Pay <amount> to <title>".
            for (int j = 0; j < cursorResult.getCount(); j++) {
                CharSequence name = cursorResult.getString(cursorResult
                        .getColumnIndex(Event.TITLE));
                CharSequence amount = Preferences.getFormattedCurrency(context, cursorResult
                        .getDouble(cursorResult.getColumnIndex(Event.AMOUNT))
                        + "");

                int type = cursorResult.getInt(cursorResult.getColumnIndex(Event.TYPE));
                if (type == 2) {
                    listItems += "Receive " + amount + " from " + name + "\n";
                } else {
                    listItems += "Pay " + amount + " to " + name + "\n";
                }

                cursorResult.moveToNext();
            }
        } else {
            // finish() only schedules closing, so the rest of onCreate still runs; with no rows
            // and no overdue count the text stays empty and nothing is shown.
            if (overdueTotal == 0) {
                finish();
            }
        }
        // Example: no reminder rows and two overdue rows give only "You have 2 overdue Bills";
        // when reminder lines exist, a blank-line separator comes before this sentence.
        if (overdueTotal > 0) {
            if (listItems.length() > 0) {
                listItems += " \n\n";
            }
            if (overdueTotal == 1) {
                listItems += "You have " + overdueTotal + " overdue bill";
            } else {
                listItems += "You have " + overdueTotal + " overdue Bills";
            }
        }

        // The views come from R.layout.dialog set above; the yes button opens Main and closes this
        // screen, the no button only closes it, and onPause follows in both cases.
        if (listItems.length() > 0) {
            TextView tvTitle = (TextView) findViewById(R.id.title);
            TextView tvMessage = (TextView) findViewById(R.id.tvmessagedialogtext);
            Button bYes = (Button) findViewById(R.id.bmessageDialogYes);
            Button bNo = (Button) findViewById(R.id.bmessageDialogNo);

            tvTitle.setText(R.string.app_name);
            Utils.setTitleFont(tvTitle, context);

            tvMessage.setText(listItems);
            bYes.setText(getResources().getString(R.string.go_to_app));
            bNo.setText(getResources().getString(R.string.close));
            bYes.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent mainIntent = new Intent(getBaseContext(), Main.class);
                    startActivity(mainIntent);
                    finish();
                }
            });

            bNo.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    finish();
                }
            });

            // Sound and vibration only happen when there is text to show.
            playSoundAndVibrate();
        } else {
            finish();
        }

    }

    /**
     * Prefers the notification tone and falls back to the alarm tone. It plays on the alarm stream
     * only in normal ringer mode with non-zero alarm volume; otherwise, or when the tone fails, the
     * player is released. It then vibrates for 300 ms in any ringer mode.
     */
    void playSoundAndVibrate() {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (sound == null) {

            // Use alarm sound instead
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (sound == null) {
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        }

        final MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context, sound);

            // Check for null volume
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);

            // The ringer mode is checked before the alarm-stream volume because the tone plays on
            // the alarm stream, which would otherwise still sound in vibrate or silent mode.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    mMediaPlayer.setLooping(false);

                    // prepare blocks until the tone is ready; with looping off, playback ends once
                    // and the completion listener releases the player.
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    mMediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {

                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            mMediaPlayer.stop();
                        }
                    });

                    mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mMediaPlayer.release();
                        }
                    });

                } else {
                    mMediaPlayer.release();
                }
            } else {
                mMediaPlayer.release();
            }
        } catch (Exception ex) {
            mMediaPlayer.release();
        }
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Vibrate for 300 milliseconds
        v.vibrate(300);
    }

    /**
     * Runs every time the dialog leaves the foreground, not only when it closes. Since each run
     * cancels before scheduling, repeated runs still leave one alarm at the stored hour and
     * minute.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Utils.updateAutoPayEvents(getBaseContext());
        int hours = Preferences.getAlarmHours(context);
        int mins = Preferences.getAlarmMinutes(context);
        AlarmScheduler.SetAlarm(context, false, hours, mins);
        AlarmScheduler.SetAlarm(context, true, hours, mins);

        updateWidget();
    }

    /**
     * Broadcasts a widget update straight to WidgetProvider with the ids of every placed widget,
     * looked up through the application context, so each instance redraws; with none placed the id
     * array is empty.
     */
    void updateWidget() {
        Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
                new ComponentName(getApplication(), WidgetProvider.class));

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        sendBroadcast(intent);
    }

}
