/*
 * Keeps the push-message polling state in a private preferences file and drives the checks.
 * startMessageService stores the enabled flag, schedules the alarm through AlarmController, and
 * may start MessageService at once. checkMessages fetches the message array and turns each new
 * message into a Command that is shown. scheduleNextCheck re-arms the alarm and fires the one-shot
 * completion listener. The enabled flag, last handled id, last check time and last
 * apps-notification time all live in one preferences file, reached through a single instance built
 * on the application context. The interval and the listener are static, so a later start replaces
 * the earlier listener.
 */
package com.mimeren.eshore.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mimeren.eshore.http.HttpRequestBuilder;
import com.mimeren.eshore.message.model.Command;
import com.mimeren.eshore.message.model.OnCompleteListener;
import com.mimeren.eshore.util.AppStoreSettings;
import com.mimeren.eshore.util.HttpResult;
import com.mimeren.eshore.util.HttpUtils;
import com.mimeren.eshore.util.Logger;
import com.mimeren.eshore.util.ServerConfig;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts and stops the push message checks and keeps their state.
 * Wire format: GET {@link ServerConfig#getPushApi()} answers a JSON array of
 * {@code {"id": int, "action": String, "value": {...}}}; each id above the last one seen runs once.
 */
public class PushNotificationManager {

    private static final String TAG = "PushNotificationManager";
    private static final String PREFS_NAME = "ctsdk_push.pref";
    private static final String KEY_ENABLED = "push_enabled";
    private static final String KEY_LAST_MESSAGE_ID = "last_message_id";
    private static final String KEY_LAST_CHECK_TIME = "last_check_time";
    private static final String KEY_LAST_APPS_NOTIFICATION_TIME = "last_apps_notification_time";

    /**
     * Four hours in milliseconds (4 * 60 * 60 * 1000 = 14,400,000). It is read when an alarm is
     * scheduled and when the last check is tested for staleness, so a change from setCheckInterval
     * takes effect at the next start or reschedule.
     */
    private static long checkInterval = 4 * 60 * 60 * 1000L;
    private static PushNotificationManager instance;
    /**
     * Static so that scheduleNextCheck can reach the listener set by startMessageService. Only one
     * listener is held; a second start before completion replaces the first.
     */
    private static OnCompleteListener completeListener;

    private final Context context;
    private final SharedPreferences prefs;

    private PushNotificationManager(Context context) {
        // Holding the application context keeps the singleton from retaining an Activity. The
        // preferences are opened once here and shared by every method.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context builds the instance; later contexts are ignored. The
     * synchronized keyword stops two threads from each creating one.
     */
    public static synchronized PushNotificationManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushNotificationManager(context);
        }
        return instance;
    }

    public static void setCheckInterval(long interval) {
        checkInterval = interval;
    }

    /**
     * Enables the checks and places the alarm; checks at once when forced or when the last check
     * is older than the interval. The listener is told when that check has finished.
     */
    public static void startMessageService(Context context, boolean force, OnCompleteListener listener) {
        PushNotificationManager manager = getInstance(context);
        // commit writes synchronously, so the enabled flag is stored before the alarm is placed
        // and the service starts.
        manager.prefs.edit().putBoolean(KEY_ENABLED, true).commit();
        completeListener = listener;
        AlarmController.schedule(context, checkInterval);
        // With no stored check time the default of 0 makes the gap the whole current time, so a
        // first start always checks. Example: with a 4 h interval and a last check 5 h ago, 5 h >
        // 4 h starts the service.
        long sinceLastCheck = System.currentTimeMillis() - manager.prefs.getLong(KEY_LAST_CHECK_TIME, 0);
        if (force || sinceLastCheck > checkInterval) {
            context.startService(new Intent(context, MessageService.class));
        }
    }

    public static void stopMessageService(Context context) {
        getInstance(context).prefs.edit().putBoolean(KEY_ENABLED, false).commit();
        AlarmController.cancel(context);
        context.stopService(new Intent(context, MessageService.class));
    }

    boolean isEnabled() {
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    /** Fetches the messages and runs each new one once. */
    void checkMessages(Context context) {
        String api = ServerConfig.getPushApi();
        // An empty API skips the fetch, but the check time below is still stamped.
        if (!TextUtils.isEmpty(api)) {
            try {
                HttpResult result = new HttpRequestBuilder(api).build().execute(true);
                JSONArray messages = null;
                // On a non-200 status the body is drained and messages stays null, so the loop
                // runs zero times.
                if (result.statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    messages = HttpUtils.parseJsonArray(result.entity);
                } else {
                    HttpUtils.consumeContent(result.entity);
                }
                // Messages run in array order against a rising stored id. For ids 5 then 3, id 5
                // runs and is stored, then 3 is skipped as already handled.
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    runMessage(context, messages.getJSONObject(i));
                }
            } catch (Exception e) {
                // A network or JSON failure stops the remaining messages, but control still
                // reaches the timestamp below.
                Logger.info(TAG, "checkMessages failed: " + e);
            }
        }
        // The time is stamped even after a failure, so the next start does not re-check before the
        // interval has passed.
        prefs.edit().putLong(KEY_LAST_CHECK_TIME, System.currentTimeMillis()).commit();
    }

    private void runMessage(Context context, JSONObject message) {
        // A missing id reads as 0, which is never above the stored default of 0, so such a message
        // is always skipped.
        int id = message.optInt("id");
        if (id <= prefs.getInt(KEY_LAST_MESSAGE_ID, 0)) {
            Logger.debug(TAG, "message " + id + " already handled");
            return;
        }
        // The id is stored before the command runs, so a command that throws is not retried at the
        // next check. An empty or unknown action gives the shared NONE, whose show only logs.
        prefs.edit().putInt(KEY_LAST_MESSAGE_ID, id).commit();
        try {
            Command command = Command.create(message.optString("action"), message.optJSONObject("value"));
            command.setMessageId(id);
            command.show(context);
        } catch (Exception e) {
            Logger.info(TAG, "message " + id + " failed: " + e);
        }
    }

    void scheduleNextCheck(Context context) {
        AlarmController.schedule(context, checkInterval);
        // The field is cleared before the call, so a listener fires at most once per start, even
        // if onComplete starts the service again.
        OnCompleteListener listener = completeListener;
        completeListener = null;
        if (listener != null) {
            listener.onComplete();
        }
    }

    /** The apps update notification shows when forced, or on a change once per update interval. */
    public boolean shouldNotifyApps(boolean changed, boolean forceShow) {
        // Example: with an update interval of 24 h and a last notification 10 h ago, changed=true
        // still gives false unless forceShow is set. With no stored time the gap is the full clock
        // value.
        long since = System.currentTimeMillis() - prefs.getLong(KEY_LAST_APPS_NOTIFICATION_TIME, 0);
        return forceShow || (changed && since > AppStoreSettings.getInstance(context).getUpdateInterval());
    }

    public void setLastAppsNotificationTime(long time) {
        prefs.edit().putLong(KEY_LAST_APPS_NOTIFICATION_TIME, time).commit();
    }
}
