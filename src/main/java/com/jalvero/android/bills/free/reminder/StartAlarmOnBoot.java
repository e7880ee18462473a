/*
 * Re-arms the daily reminder alarm at the stored hour and minute whenever this receiver gets a
 * broadcast, cancelling the existing alarm first so only one schedule remains.
 */
package com.jalvero.android.bills.free.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvero.android.bills.free.Preferences;

public class StartAlarmOnBoot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int hours = Preferences.getAlarmHours(context);
        int mins = Preferences.getAlarmMinutes(context);
        AlarmScheduler.SetAlarm(context, false, hours, mins);
        AlarmScheduler.SetAlarm(context, true, hours, mins);
    }

}
