/*
 * Keeps the single daily reminder alarm that delivers to AlarmReceiver. Launching the activity
 * re-arms the alarm from the stored hour and minute and closes at once without showing a layout.
 * Other components call the static SetAlarm directly, first with false to cancel and then with
 * true to schedule.
 */
package com.jalvero.android.bills.free.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvero.android.bills.free.Preferences;

import java.util.Calendar;

public class AlarmScheduler extends Activity {

    public static final String AUTOMATIC_SCHEDULE_KEY = "scheduler";

    int AlarmHour;
    int AlarmMin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base context is enough for reading preferences; SetAlarm switches to the application
        // context itself.
        AlarmHour = Preferences.getAlarmHours(getBaseContext());
        AlarmMin = Preferences.getAlarmMinutes(getBaseContext());
        SetAlarm(this, false, AlarmHour, AlarmMin);
        SetAlarm(this, true, AlarmHour, AlarmMin);
        finish();
    }

    /**
     * With schedule false, it cancels the existing alarm and its PendingIntent. With true, it
     * schedules a daily RTC_WAKEUP alarm at hour:mins. Callers run false then true to replace the
     * schedule.
     */
    public static void SetAlarm(Context context, boolean schedule, int hour, int mins) {
        // Both branches build the same broadcast intent with request code 0, and flags play no
        // part in PendingIntent matching, so the cancel branch finds exactly the PendingIntent
        // that the schedule branch registered.
        Context mContext = context.getApplicationContext();
        if (schedule) {
            Intent myIntent = new Intent(mContext, AlarmReceiver.class);
            AlarmManager alarmManager = (AlarmManager) mContext
                    .getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
                    myIntent, PendingIntent.FLAG_IMMUTABLE);

            Calendar now = Calendar.getInstance();
            Calendar alarmTime = Calendar.getInstance();

            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND,
                    0);
            alarmTime.set(Calendar.HOUR_OF_DAY, hour);
            alarmTime.set(Calendar.MINUTE, mins);

            // Example: at 14:30, a time of 09:00 is already past and moves to 09:00 tomorrow,
            // while 18:00 stays today; a time equal to now also moves a day because the test uses
            // <=.
            if (alarmTime.getTimeInMillis() <= now.getTimeInMillis()) {
                alarmTime.add(Calendar.HOUR, 24);
            }
            // Repeats every INTERVAL_DAY; on Android 4.4 and up repeating alarms are inexact, so
            // delivery can drift from the set minute.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            Intent myIntent = new Intent(mContext, AlarmReceiver.class);
            AlarmManager alarmManager = (AlarmManager) mContext
                    .getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
                    myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // cancel the alarm if it exists, The cancel() function silently
            // fails if no such alarm exists.
            alarmManager.cancel(pendingIntent); // Cancel alarms

            // cancel pending intent for Alarms
            pendingIntent.cancel();
        }
    }
}
