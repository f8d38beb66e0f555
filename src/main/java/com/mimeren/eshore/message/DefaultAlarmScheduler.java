/*
 * Returns the earlier of now plus interval and the next exact hourOfDay:00 in the default time
 * zone.
 */
package com.mimeren.eshore.message;

import java.util.Calendar;

/**
 * Checks every interval, and at the given hour of each day when that comes sooner.
 */
public class DefaultAlarmScheduler implements AlarmScheduler {

    private final int hourOfDay;

    public DefaultAlarmScheduler(int hourOfDay) {
        this.hourOfDay = hourOfDay;
    }

    @Override
    public long nextAlarmTime(long now, long interval) {
        Calendar daily = Calendar.getInstance();
        daily.setTimeInMillis(now);
        daily.set(Calendar.HOUR_OF_DAY, hourOfDay);
        daily.set(Calendar.MINUTE, 0);
        daily.set(Calendar.SECOND, 0);
        daily.set(Calendar.MILLISECOND, 0);
        // At exactly hourOfDay:00:00.000 the daily time moves to tomorrow, so it is always later
        // than now.
        if (daily.getTimeInMillis() <= now) {
            daily.add(Calendar.DAY_OF_MONTH, 1);
        }
        // E.g. hour 9, now 14:30, interval 6 h: today's 9:00 has passed, so the daily time is
        // tomorrow 9:00, and the earlier now + 6 h, 20:30, is returned.
        return Math.min(now + interval, daily.getTimeInMillis());
    }
}
