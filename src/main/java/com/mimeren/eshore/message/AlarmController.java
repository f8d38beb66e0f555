/*
 * Static wrapper around AlarmManager for the message check alarm: schedule places it and cancel
 * removes it. Both build the same PendingIntent, so they always act on one alarm.
 */
package com.mimeren.eshore.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mimeren.eshore.util.Logger;

/**
 * Places the one-shot alarm that wakes {@link MessageAlarmReceiver} for the next message check;
 * each check places the next one, at the time the scheduler gives.
 */
public class AlarmController {

    /**
     * When no scheduler is set, the next check is simply now plus interval.
     */
    private static AlarmScheduler scheduler;

    public static void setScheduler(AlarmScheduler alarmScheduler) {
        scheduler = alarmScheduler;
    }

    static void schedule(Context context, long interval) {
        long now = System.currentTimeMillis();
        // E.g. an interval of 3 600 000 with no scheduler puts the alarm one hour from now.
        long at = scheduler != null ? scheduler.nextAlarmTime(now, interval) : now + interval;
        Logger.debug("AlarmController", "next message check in " + (at - now) + " ms");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; setting an equal PendingIntent
        // replaces the earlier alarm.
        am.set(AlarmManager.RTC_WAKEUP, at, alarmIntent(context));
    }

    static void cancel(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmIntent(context));
    }

    private static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, MessageAlarmReceiver.class);
        // The fixed request code 0 and the same explicit intent make every call return a matching
        // PendingIntent, which cancel depends on.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
