/*
 * Runs when the daily reminder alarm fires. It reads today's reminder rows and, if the setting is
 * on, counts overdue rows, then turns both into one notification text and posts it. Both branches
 * of onReceive update auto-pay events and re-arm the alarm through AlarmScheduler.SetAlarm,
 * cancelling first and then scheduling, so the next delivery follows the stored time. The context
 * field is set in onReceive and read by showNotification and by the sound and vibration helpers,
 * which take no context argument, so they must only run after that assignment.
 */
package com.jalvero.android.bills.free.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jalvero.android.bills.free.CalendarStyle;
import com.jalvero.android.bills.free.Main;
import com.jalvero.android.bills.free.Preferences;
import com.jalvero.android.bills.free.R;
import com.jalvero.android.bills.free.Utils;
import com.jalvero.android.bills.free.WidgetProvider;
import com.jalvero.android.bills.free.db.DateSerializer;
import com.jalvero.android.bills.free.db.Event;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String ALARM_ALERT_ACTION = "com.android.alarmclock.ALARM_ALERT";
    public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";
    /**
     * Every notify call here passes this one id, so a new reminder notification replaces the
     * previous one instead of stacking beside it.
     */
    public static final int NOTIFICATION_ID = 1348;

    /**
     * Assigned only in the reminders-on branch of onReceive; showNotification,
     * playSoundAndVibrate, playOnlySound and OnlyVibrate all read it, so calling them before that
     * leaves them with a null context.
     */
    Context context;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // With reminders off nothing is queried or shown, but auto-pay events are still updated
        // and the alarm is re-armed, so the daily schedule keeps running until reminders are
        // turned back on.
        if (!Preferences.getIsReminderOn(context)) {
            Utils.updateAutoPayEvents(context);
            int hours = Preferences.getAlarmHours(context);
            int mins = Preferences.getAlarmMinutes(context);
            // Cancel then schedule: the false call removes the current alarm and its
            // PendingIntent, so the true call registers a fresh one at the stored hour and minute.
            AlarmScheduler.SetAlarm(context, false, hours, mins);
            AlarmScheduler.SetAlarm(context, true, hours, mins);
        } else {
            // Kept for the helper methods below, which read the field instead of taking a
            // parameter.
            this.context = context;
            boolean showOverdueReminderSetting = Preferences.getIsOverdueRemind(context);

            DateSerializer currentDate = new DateSerializer();
            Calendar mCal = Calendar.getInstance();
            mCal.set(currentDate.getYear(), currentDate.getMonth(), currentDate.getDay());

            // Today's window, 00:00 to 23:59 as DateSerializer builds it; the reminder query
            // matches reminder dates inside it, and the overdue query matches event dates before
            // its start.
            DateSerializer startdateSerial = new DateSerializer(currentDate.getYear(),
                    currentDate.getMonth(), currentDate.getDay(), 0, 0);
            DateSerializer enddateSerial = new DateSerializer(currentDate.getYear(),
                    currentDate.getMonth(), currentDate.getDay(), 23, 59);
            // Matches rows whose reminder date falls in today's window, leaving out any row whose
            // REMIND_BEFORE or STATUS value is 1.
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

            // The overdue query only counts rows: event date before today's start, with the same
            // REMIND_BEFORE and STATUS exclusions; no column is read from it.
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

                Cursor cursorResultOverdue = context.getContentResolver().query(
                        Event.CONTENT_URI, CalendarStyle.PROJECTION,
                        whereStatementOverdue.toString(), null, Event.DEFAULT_SORT_ORDER);
                if (cursorResultOverdue.getCount() > 0) {
                    overdueTotal = cursorResultOverdue.getCount();
                }
                // Closed right after counting, because only getCount was needed; an exception from
                // close is ignored.
                try {
                    cursorResultOverdue.close();
                } catch (Exception ex) {
                }
            }
            Cursor cursorResult = context.getContentResolver().query(Event.CONTENT_URI,
                    CalendarStyle.PROJECTION, whereStatement.toString(), null, Event.DEFAULT_SORT_ORDER);
            String listItems = "";

            // A fresh cursor sits before its first row, so moveToFirst is needed before the first
            // read; each row then adds one line ending in a newline.
            if (cursorResult.getCount() > 0) {
                // Only run this if reminders are greater than 0
                cursorResult.moveToFirst();
                for (int j = 0; j < cursorResult.getCount(); j++) {
                    // Columns are looked up by name, so Event.TITLE, AMOUNT and TYPE have to be
                    // part of CalendarStyle.PROJECTION for these reads to work.
                    CharSequence name = cursorResult.getString(cursorResult
                            .getColumnIndex(Event.TITLE));
                    // The double is turned into text before formatting, e.g. 12.5 becomes "12.5",
                    // and Preferences.getFormattedCurrency produces the shown amount.
                    CharSequence amount = Preferences.getFormattedCurrency(context, cursorResult
                            .getDouble(cursorResult.getColumnIndex(Event.AMOUNT))
                            + "");

                    int type = cursorResult.getInt(cursorResult.getColumnIndex(Event.TYPE));
                    // Type 2 rows read "Receive <amount> from <title>"; every other type reads
                    // "Pay <amount> to <title>".
                    if (type == 2) {
                        listItems += "Receive " + amount + " from " + name + "\n";
                    } else {
                        listItems += "Pay " + amount + " to " + name + "\n";
                    }

                    cursorResult.moveToNext();
                }
            }

            // Example: one reminder and three overdue rows give the reminder line, a blank
            // separator, then "You have 3 overdue Bills"; no reminders and one overdue row give
            // only "You have 1 overdue bill".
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

            try {
                cursorResult.close();
            } catch (Exception ex) {
            }

            // The text is empty only when there are no reminder rows and no overdue count, and
            // then no notification is posted.
            if (listItems.length() > 0) {
                showNotification(context.getString(R.string.app_name), listItems);
            }

            // Runs on every reminders-on delivery after the notification step, in the same order
            // as the reminders-off branch, and adds a widget refresh.
            Utils.updateAutoPayEvents(context);
            int hours = Preferences.getAlarmHours(context);
            int mins = Preferences.getAlarmMinutes(context);
            AlarmScheduler.SetAlarm(context, false, hours, mins);
            AlarmScheduler.SetAlarm(context, true, hours, mins);

            updateWidget(context);
            if (cursorResult != null) {
                try {
                    cursorResult.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Sends WidgetProvider the standard widget-update broadcast carrying the id of every widget
     * placed for it, so each instance redraws; with none placed the id array is empty.
     */
    void updateWidget(Context context) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
                new ComponentName(context, WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * Builds a notification whose tap opens Main. It uses the platform builder from Jelly Bean up
     * and NotificationCompat below that, then handles sound and vibration itself only before
     * Android O, where no channel carries them.
     */
    private void showNotification(CharSequence title, CharSequence content) {
        Intent openInApp = new Intent(context, Main.class);
        // NEW_TASK lets the activity start from outside an activity context, and CLEAR_TASK drops
        // any existing task of Main so the tap opens it fresh.
        openInApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The request code is the current time cut to an int, so each call gets its own
        // PendingIntent rather than updating one shared with an earlier notification.
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and up.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(),
                openInApp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification notification;
            Notification.Builder builder;
            // From Android O a notification needs a channel; the id "Channel One" given here must
            // match the id passed to the builder below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel
                        = new NotificationChannel("Channel One",
                        "Notification Channel One",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{
                        100, 200, 300, 400, 500, 400, 300, 200, 400
                });

                // Creating a channel that already exists leaves its importance, lights and
                // vibration as they were, so edits to these values only reach devices where the
                // channel is new.
                notificationManager.createNotificationChannel(notificationChannel);


                builder = new Notification.Builder(context, "Channel One");
            } else {
                builder = new Notification.Builder(context);
            }


            // BigTextStyle lets the multi-line reminder text expand beyond the single line shown
            // by setContentText.
            builder.setSmallIcon(R.drawable.icon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setStyle(new Notification.BigTextStyle().bigText(content))
                    .setAutoCancel(true);

            notification = builder.build();


            // These fields are set on the built notification; VISIBILITY_PUBLIC shows the full
            // text on the lock screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.visibility = Notification.VISIBILITY_PUBLIC;
                notification.largeIcon =
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

            }
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            Log.i("Tag", "ShowNotification: TESTTTT");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            // The wearable and car extenders, max priority and blue lights (100 ms on, 300 ms off)
            // only apply on versions from Ice Cream Sandwich up to just below Jelly Bean.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Bitmap background
                        = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.title_gradient_bg);
                NotificationCompat.WearableExtender wearableExtender
                        = new NotificationCompat.WearableExtender()
                        .setHintHideIcon(true).setBackground(background);

                NotificationCompat.CarExtender carExtender = new NotificationCompat.CarExtender();

                builder.extend(wearableExtender);
                builder.extend(carExtender);
                builder.setSmallIcon(R.drawable.icon);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon));
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setLights(Color.BLUE, 100, 300);
            }


            builder.setSmallIcon(R.drawable.icon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setAutoCancel(true);

            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }

        // Before Android O there is no channel for sound and vibration, so they happen here:
        // normal mode plays the tone and vibrates, vibrate mode only vibrates, and silent mode or
        // any other value does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            switch (audio.getRingerMode()) {
                case AudioManager.RINGER_MODE_NORMAL:
                    playSoundAndVibrate();
                    break;

                case AudioManager.RINGER_MODE_SILENT:
                    break;

                case AudioManager.RINGER_MODE_VIBRATE:
                    OnlyVibrate();
                    break;
            }
        }
    }

    /**
     * Uses the default alarm tone, or the notification tone when no default alarm tone is set, on
     * the alarm stream, then vibrates for 300 ms. At zero alarm volume, or when the tone fails,
     * playback is skipped and the player released, but vibration still happens.
     */
    void playSoundAndVibrate() {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (sound == null) {
            // Use notification sound instead
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        final MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            // setDataSource, prepare and start can each throw; every such case ends in the catch
            // below.
            mMediaPlayer.setDataSource(context, sound);
            // Check for null volume
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setLooping(false);

                // prepare is synchronous, so start can follow at once; with looping off, playback
                // ends once and the completion listener then releases the player.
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
        } catch (Exception ex) {
            mMediaPlayer.release();
        }

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 300 milliseconds
        v.vibrate(300);
    }

    /**
     * Same sound path as playSoundAndVibrate, with no vibration. Exceptions are swallowed and
     * release the player.
     */
    void playOnlySound() {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (sound == null) {

            // Use notification sound instead
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        final MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context, sound);

            // Check for null volume
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setLooping(false);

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
        } catch (Exception ex) {
            mMediaPlayer.release();
        }
    }

    /**
     * Vibration only, used in vibrate ringer mode; any exception from getting or using the
     * vibrator service is dropped, so onReceive still returns normally.
     */
    void OnlyVibrate() {
        try {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            // Vibrate for 300 milliseconds
            v.vibrate(300);
        } catch (Exception ex) {
        }
    }
}
