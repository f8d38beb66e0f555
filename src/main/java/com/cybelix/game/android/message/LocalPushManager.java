/*
 * Lazily created singleton holding notification bookkeeping (last message time and id, last check
 * time, remaining retry count). It loads these once from the private "c2dm" preferences, and each
 * setter updates the field and commits synchronously. Static helpers pack notification parameters
 * into Intent extras and start or stop LocalPushService. Each startLocalPushForceEx overload fills
 * the parameters it does not take with zero or false and picks a NotificationType ordinal.
 */
package com.cybelix.game.android.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cybelix.game.android.AppContext;

public class LocalPushManager {

    // 起動周期
    private static final long CHECKING_INTERVAL = 1000L * 60 * 60 * 3 + 1000L * 60 * 50;

    public static final int MAX_RETRY_COUNT = 3;

    private static LocalPushManager sInstance = null;

    private static final String TAG = "LocalPushManager";

    /**
     * The first call creates the instance, which reads the preferences file.
     */
    public static LocalPushManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocalPushManager();
        }

        return sInstance;
    }

    private static final String PREF_LAST_MESSAGE_TIME = "last_message_time";
    private static final String PREF_LAST_MESSAGE_ID = "last_message_id";
    private static final String PREF_LAST_CHECK_TIME = "pref_last_notif_check_time";
    private static final String PREF_REMAINDED_RETRY_COUNT = "remainder_retry_count";
    private long mLastMessageTime;
    private String mLastMessageId;
    private long mLastCheckTime;
    private int mRemainderRetryCount;

    private final SharedPreferences mPreferences;

    private LocalPushManager() {
        SharedPreferences preferences = AppContext.getInstance()
                .getSharedPreferences("c2dm",
                        Context.MODE_PRIVATE);
        // Absent keys default to 0, null, 0 and 0; a last check time of 0 makes shouldCheckMessage
        // true on first use.
        mLastMessageTime = preferences.getLong(PREF_LAST_MESSAGE_TIME, 0);
        mLastMessageId = preferences.getString(PREF_LAST_MESSAGE_ID, null);
        mLastCheckTime = preferences.getLong(PREF_LAST_CHECK_TIME, 0);
        mRemainderRetryCount = preferences.getInt(PREF_REMAINDED_RETRY_COUNT,
                0);
        mPreferences = preferences;
    }

    /**
     * LocalPushマネージャー実装
     * 
     * @param context
     * @param title
     *            プッシュ通知のタイトル
     * @param msg
     *            プッシュ通知のメッセージ
     * @param delay
     *            プッシュ通知までの遅延時間
     */
    public static void startLocalPushForceEx(Context context, String title,
            String msg, int delay) {
        // Delay type: hours are zero, and only the delay is meaningful.
        startLocalPushForceEx(context, title, msg, 0, 0, false, false, delay,
                0, LocalPushService.NotificationType.kNotificationTypeDelay.ordinal());
    }

    /**
     * LocalPushマネージャー
     * 
     * @param context
     * @param title
     *            プッシュ通知のタイトル
     * @param msg
     *            プッシュ通知のメッセージ
     * @param startHour
     *            送信される時間
     * @param endHour
     *            送信を停止する時間
     * @param repeat
     *            毎日
     */
    public static void startLocalPushForceEx(Context context, String title,
            String msg, int startHour, int endHour, boolean repeat, boolean forceNextDay) {
        // Between-hours type with no delay or delay days.
        startLocalPushForceEx(context, title, msg, startHour, endHour, repeat, forceNextDay,
                0, 0,
                LocalPushService.NotificationType.kNotificationTypeBetweenHours.ordinal());
    }

    public static void startLocalPushForceEx(Context context, String title,
            String msg, int startHour, int endHour, boolean repeat, int delay) {
        // Between-hours-with-delay type; forceNextDay is always false here.
        startLocalPushForceEx(
                context,
                title,
                msg,
                startHour,
                endHour,
                repeat,
                false,
                delay,
                0,
                LocalPushService.NotificationType.kNotificationTypeBetweenHoursWithDelay
                        .ordinal());
    }

    public static void startLocalPushForceExDelayDays(Context context,
            String title, String msg, int startHour, int endHour, boolean repeat,
            int delayDays) {
        // Delay-days type; delay is zero and forceNextDay false.
        startLocalPushForceEx(
                context,
                title,
                msg,
                startHour,
                endHour,
                repeat,
                false,
                0,
                delayDays,
                LocalPushService.NotificationType.kNotificationTypeBetweenHoursDelayDays
                        .ordinal());
    }

    public static void startLocalPushForceEx(Context context, String title,
            String msg, int startHour, int endHour, boolean repeat, boolean forceNextDay,
            int delay, int delayDays, int notificationType) {
        Intent intent = new Intent(context, LocalPushService.class);
        intent.putExtra("title", title);
        intent.putExtra("content", msg);
        intent.putExtra("start_hour", startHour);
        intent.putExtra("end_hour", endHour);
        intent.putExtra("repeat", repeat);
        intent.putExtra("force_next_day", forceNextDay);
        intent.putExtra("notification_type", notificationType);
        intent.putExtra("delay", delay);
        intent.putExtra("delay_days", delayDays);
        // Any exception from startService is printed and swallowed, so callers are never told that
        // the service did not start.
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopLocalPushEx(Context context) {
        context.stopService(new Intent(context, LocalPushService.class));
    }

    long getLastMessageTime() {
        return mLastMessageTime;
    }

    void setLastMessageTime(long time) {
        // The field is updated before the write, so the getter reflects the new value even if
        // commit fails.
        mLastMessageTime = time;
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putLong(PREF_LAST_MESSAGE_TIME, time);
        edit.commit();
    }

    String getLastMessageId() {
        return mLastMessageId;
    }

    void setLastMessageId(String messageId) {
        mLastMessageId = messageId;
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString(PREF_LAST_MESSAGE_ID, messageId);
        edit.commit();
    }

    public long getCheckMessageTime() {
        return mLastCheckTime;
    }

    public void updateCheckMessageTime() {
        long currentTimestamp = System.currentTimeMillis();
        mLastCheckTime = currentTimestamp;
        mPreferences.edit().putLong(PREF_LAST_CHECK_TIME, mLastCheckTime)
                .commit();
    }

    public boolean shouldCheckMessage() {
        long now = System.currentTimeMillis();
        // Strictly greater: exactly 13,800,000 ms since the last check still returns false.
        if (now - mLastCheckTime > CHECKING_INTERVAL) {
            return true;
        }
        return false;
    }

    public int getRemainderRetryCount() {
        return mRemainderRetryCount;
    }

    public void setRemainderRetryCount(int remainderRetryCount) {
        mRemainderRetryCount = remainderRetryCount;
        mPreferences.edit()
                .putInt(PREF_REMAINDED_RETRY_COUNT, mRemainderRetryCount)
                .commit();
    }

}
