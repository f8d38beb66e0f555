/*
 * Schedules one PendingIntent through AlarmManager: repeating alarms on the elapsed-realtime
 * clock, one-shot wall-clock alarms, and random times inside a daily hour window. A random time is
 * found by moving a Date to the window's start hour, zeroing minutes and seconds, and adding a
 * random offset shorter than the window. getNextRandAlarmTime and the test variant use the
 * configurable mStartHour/mEndHour, while calcNextTimeToRequest and the period checks use the
 * fixed START_HOUR/END_HOUR. cancelAlarm removes whatever alarm was set with mAction.
 */
package com.cybelix.game.android.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.cybelix.game.android.utils.Log;

import java.util.Date;
import java.util.Random;

/**
 * AlarmController : アラームを管理する。
 *
 * 開始時刻から指定期間内のランダムな時刻を取得し、アラームを登録する。
 * 登録されたアラームが時間になったときのアクションは、コンストラクタに指定されたPendingIntentを実行する。
 */
public class AlarmController {
    private static String LOGTAG = "C2DMService";

    private final AlarmManager mAlarmManager;

    private static final long ALARM_INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;
    /**
     * Length of the fixed 8–10 window, used by randomPeriod(Date).
     */
    private static final long SPECIFIED_PERIOD = 2 * AlarmManager.INTERVAL_HOUR;

    private final static int START_HOUR = 8;
    private final static int END_HOUR = 10;

    private final PendingIntent mAction;

    private long mInterval = 0;
    /**
     * Configurable window, read only by getNextRandAlarmTime and setupNextRandAlarmForTest;
     * setAlarmParameter changes it.
     */
    private int mStartHour;
    private int mEndHour;

    public AlarmController(Context context, PendingIntent action) {
        mAlarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        mAction = action;
        mInterval = ALARM_INTERVAL;

        mStartHour = START_HOUR;
        mEndHour = END_HOUR;
    }

    /**
     * {@link #ALARM_INTERVAL}の間隔でアラームの実行を繰り返す
     */
    public void setupRepeatingAlarm() {
        setupRepeatingAlarm(ALARM_INTERVAL);
    }

    /**
     * 引数msecミリ秒後にアラームを実行、その後msecミリ秒ごとにアラームを実行する
     * 
     * @param msec
     */
    public void setupRepeatingAlarm(long msec) {
        setupRepeatingAlarm(msec, msec);
    }

    /**
     * afterミリ秒後に実行、その後periodミリ秒ごとにアラームを実行する
     * 
     * @param after
     * @param period
     */
    public void setupRepeatingAlarm(long after, long period) {
        Log.v(LOGTAG, "setupAlarm trigger after : " + period + "ms");
        // ELAPSED_REALTIME counts from boot, so the first trigger is relative and unaffected by
        // wall-clock changes; this alarm type does not wake the device.
        long time = SystemClock.elapsedRealtime() + after;
        mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, time,
                period, mAction);
    }

    /**
     * 繰り返しのアラーム（setupRepeatingAlarm()）があれば解除
     */
    public void cancelAlarm() {
        Log.v(LOGTAG, "cancelAlarm");
        mAlarmManager.cancel(mAction);
    }

    /**
     * timestampが指定する時刻にアラームを実行する
     * 
     * @param timestamp
     */
    public void setupAlarmAt(long timestamp) {
        Log.v(LOGTAG, "setupAlarm trigger at : " + new Date(timestamp).toLocaleString());
        // RTC is wall-clock time without waking the device; setting an alarm with the same
        // PendingIntent replaces any earlier one.
        mAlarmManager.set(AlarmManager.RTC, timestamp, mAction);
    }

    /**
     * アラームの時間を設定 開始
     * 
     * @param startHour
     * @param endHour
     */
    public void setAlarmParameter(int startHour, int endHour) {
        mStartHour = startHour;
        mEndHour = endHour;
    }

    /**
     * 次回のランダムなアラーム時刻を返す
     * 
     * @return アラーム時刻のタイムスタンプ
     */
    public long getNextRandAlarmTime() {
        return getNextRandAlarmTime(0, 0);
    }

    public long getNextRandAlarmTime(long aftMsec) {
        return getNextRandAlarmTime(aftMsec, 0);
    }

    public long getNextRandAlarmTime(boolean nextday) {
        return getNextRandAlarmTime(0, nextday ? 1 : 0);
    }

    public long getNextRandAlarmTime(int daydiff) {
        return getNextRandAlarmTime(0, daydiff);
    }

    /**
     * The result is an absolute timestamp, despite the variable name. With an 8–10 window, period
     * is (10+24-8)%24 = 2 h = 7,200,000 ms; a 22–2 window gives 4 h. Start and end must differ,
     * since a zero period makes randomPeriod's modulo throw ArithmeticException.
     */
    public long getNextRandAlarmTime(long aftMsec, int daydiff) {
        // aftMsec shifts the "now" used both for the hour test and for the day that randomPeriod
        // starts from.
        Date date = new Date(System.currentTimeMillis() + aftMsec);
        int currentHour = date.getHours();
        long aftMsecFix;
        // 開始時刻から終了時刻までの期間（ミリ秒）
        long period = (mEndHour + 24 - mStartHour) % 24 * 60 * 60
                * 1000;

        // 1. 現在時刻 < 開始時刻
        // -> 当日のStartHourからのランダムな時刻
        if ((daydiff == 0) && currentHour < mStartHour) {
            aftMsecFix = randomPeriod(date, mStartHour, period);
        }

        // 2. それ以外
        // -> daydiff日後（daydiffが0なら翌日）のStartHourからのランダムな時刻
        else {
            // Math.max makes daydiff 0 or negative mean one day. At 09:00 with daydiff 0 the
            // result is tomorrow 08:00–10:00; with daydiff 3 it is three days later, whatever the
            // hour.
            aftMsecFix = AlarmManager.INTERVAL_DAY * Math.max(daydiff, 1)
                    + randomPeriod(date, mStartHour, period);
        }

        return aftMsecFix;
    }

    public void setupNextRandAlarm() {
        long timestamp = getNextRandAlarmTime();
        setupAlarmAt(timestamp);
    }

    public long setupNextRandAlarmForTest() {
        return setupNextRandAlarmForTest(0);
    }

    public long setupNextRandAlarmForTest(long aftMsec) {

        // A 10-second window, so the test alarm lands within 10 s after the start hour.
        final long period = 10 * 1000;

        Date date = new Date(System.currentTimeMillis() + aftMsec);
        int currentHour = date.getHours();

        long timestamp;

        if (currentHour < mStartHour) {
            // 1. 現在時刻 < 開始時刻
            // -> 当日のStartHourからのランダムな時刻
            timestamp = randomPeriod(date, mStartHour, period);
        } else {
            // 2. 開始時刻 <= 現在時刻
            // -> 翌日のStartHourからのランダムな時刻
            timestamp = AlarmManager.INTERVAL_DAY
                    + randomPeriod(date, mStartHour, period);
        }

        setupAlarmAt(timestamp);

        return timestamp;
    }

    public void setupNoCheckNextAlarm(int millisecond) {
        // Ignores the hour window; the alarm fires millisecond ms after now.
        long timestamp = new Date().getTime() + millisecond;
        setupAlarmAt(timestamp);
    }

    /**
     * 次回のアラーム実行時刻を設定する。
     */
    public void setupNextAlarm() {
        long nextAlarmTimestamp = calcNextTimeToRequest();
        setupAlarmAt(nextAlarmTimestamp);
    }

    /**
     * 次回の通知タイムスタンプを返す
     */
    private long calcNextTimeToRequest() {
        // The result is normally half an hour from now. It becomes a random time in today's fixed
        // window only when now is before START_HOUR and the half-hour-later time is at or after
        // END_HOUR.
        Date curTime = new Date();

        long nextTimestamp = curTime.getTime() + ALARM_INTERVAL;
        Date nextDate = new Date(nextTimestamp);

        if (isBeforeSpecifiedPeriod(curTime)
                && isAfterSpecifiedPeriod(nextDate)) {

            // 現在時刻 < 開始時刻 かつ 次回時刻 >= 終了時刻
            // -> 当日のSTART_HOURから指定期間内のランダムな時刻
            nextTimestamp = randomPeriod(curTime);

        }

        return nextTimestamp;
    }

    /**
     * Uses the fixed hours, not mStartHour/mEndHour, and excludes the end: 09:59 is inside, 10:00
     * is not.
     */
    public boolean isInSpecifiedPeriod(Date date) {
        int hour = date.getHours();
        if (hour >= START_HOUR && hour < END_HOUR) {
            return true;
        }
        return false;
    }

    private boolean isBeforeSpecifiedPeriod(Date date) {
        if (date.getHours() < START_HOUR) {
            return true;
        }
        return false;
    }

    private boolean isAfterSpecifiedPeriod(Date date) {
        if (date.getHours() >= END_HOUR) {
            return true;
        }
        return false;
    }

    /**
     * @param date
     *            このDateの日のSTART_HOURから2時間以内のランダムな時刻
     */
    private long randomPeriod(Date date) {
        long period = SPECIFIED_PERIOD;
        return randomPeriod(date, START_HOUR, period);

    }

    /**
     * Mutates the passed Date; callers pass freshly built Dates. Milliseconds of the original time
     * are kept. With startHour 8 and a 2 h period, the result lies in [08:00, 10:00) of that
     * Date's day.
     */
    private long randomPeriod(Date date, int startHour, long period) {
        date.setHours(startHour);
        date.setMinutes(0);
        date.setSeconds(0);
        long startTime = date.getTime();
        long randomElapsedTime = Math.abs(new Random().nextLong()) % period;
        long timestamp = startTime + randomElapsedTime;

        return timestamp;
    }
}
