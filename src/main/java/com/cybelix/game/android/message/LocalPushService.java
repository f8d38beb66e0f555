/*
 * Keeps the ids of pending notifications in shared preferences. schedule hands out the next id,
 * records it and sets an alarm whose PendingIntent restarts this service with ACTION_ALARM; that
 * start shows the notification and then either arms the same id again for the next day or drops
 * it. Any start with another action is a new request, whose extras carry the type, hours, delay
 * and texts. onDestroy cancels the alarm of every recorded id and clears the set.
 */
package com.cybelix.game.android.message;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;

import com.cybelix.game.android.utils.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules the local notifications that LocalPushManager asks for and shows each one when its
 * alarm fires. A click on a notification broadcasts {@code <package>.clickPush}, a swipe
 * {@code <package>.deletePush}; LocalPushReceiver handles both. Stopping the service (at game
 * start) cancels every notification still scheduled; it is sticky, so the system brings it back
 * after the process ended and that stop still reaches it.
 */
public class LocalPushService extends Service {
    private static final String TAG = "LocalPushService";

    /** Only the ordinal travels in the intent, so the order must match LocalPushManager's use. */
    public enum NotificationType {
        kNotificationTypeDelay,
        kNotificationTypeBetweenHours,
        kNotificationTypeBetweenHoursWithDelay,
        kNotificationTypeBetweenHoursDelayDays
    }

    /**
     * Marks starts that come from a fired alarm; a start with any other action is treated as a
     * scheduling request.
     */
    static final String ACTION_ALARM = "com.cybelix.game.android.message.LOCAL_PUSH_ALARM";
    private static final String EXTRA_ID = "local_push_id";
    private static final String PREFS = "local_push";
    /**
     * Next id to hand out; it starts at 1 and only grows, so no id is reused while the preferences
     * are kept.
     */
    private static final String PREF_NEXT_ID = "next_id";
    /**
     * String set of the ids whose alarm is still pending; onDestroy cancels exactly these.
     */
    private static final String PREF_IDS = "ids";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process has died brings a null intent, and there is nothing
        // to do then.
        if (intent == null) {
            return START_STICKY;
        }
        if (ACTION_ALARM.equals(intent.getAction())) {
            // The id that alarmIntent put in; title and content arrive as the request's own copied
            // extras.
            int id = intent.getIntExtra(EXTRA_ID, 0);
            showNotification(id, intent.getStringExtra("title"), intent.getStringExtra("content"));
            if (intent.getBooleanExtra("repeat", false) && getType(intent) != NotificationType.kNotificationTypeDelay) {
                // The next one in the same window of the following day.
                AlarmController controller = new AlarmController(this, alarmIntent(id, intent));
                controller.setAlarmParameter(intent.getIntExtra("start_hour", 0), intent.getIntExtra("end_hour", 0));
                // Zero delay, one day ahead, inside the same start and end hours; the id stays in
                // the set because its alarm is armed again.
                controller.setupAlarmAt(controller.getNextRandAlarmTime(0, 1));
            } else {
                // A delay notification, or one without repeat, is finished, so its id leaves the
                // pending set.
                removeId(id);
            }
        } else {
            schedule(intent);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs when the service is stopped; the alarm of every recorded id is cancelled.
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        for (String id : prefs.getStringSet(PREF_IDS, new HashSet<String>())) {
            // An empty Intent still rebuilds the same component, action, data and request code
            // from the id, which is all cancel needs to match the armed alarm.
            am.cancel(alarmIntent(Integer.parseInt(id), new Intent()));
        }
        // commit writes synchronously, so the cleared set is stored before the service goes away.
        prefs.edit().remove(PREF_IDS).commit();
        Log.i(TAG, "local push notifications cancelled");
    }

    private static NotificationType getType(Intent intent) {
        // A missing extra gives ordinal 0, the delay type; an ordinal outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        return NotificationType.values()[intent.getIntExtra("notification_type", 0)];
    }

    private void schedule(Intent request) {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int id = prefs.getInt(PREF_NEXT_ID, 1);
        // A copy is taken because the set returned by getStringSet must not be modified in place.
        Set<String> ids = new HashSet<String>(prefs.getStringSet(PREF_IDS, new HashSet<String>()));
        ids.add(String.valueOf(id));
        // The counter bump and the new id are stored in one commit before the alarm is set.
        prefs.edit().putInt(PREF_NEXT_ID, id + 1).putStringSet(PREF_IDS, ids).commit();

        AlarmController controller = new AlarmController(this, alarmIntent(id, request));
        controller.setAlarmParameter(request.getIntExtra("start_hour", 0), request.getIntExtra("end_hour", 0));
        // "delay" is in seconds; for example 90 becomes 90000 ms.
        long delayMsec = request.getIntExtra("delay", 0) * 1000L;
        // force_next_day starts the search one day ahead; the DelayDays type replaces this with
        // its own "delay_days" count.
        int days = request.getBooleanExtra("force_next_day", false) ? 1 : 0;
        long time;
        switch (getType(request)) {
            case kNotificationTypeDelay:
                // A plain delay fires delayMsec from now, ignoring the hour window.
                time = System.currentTimeMillis() + delayMsec;
                break;
            case kNotificationTypeBetweenHoursDelayDays:
                days = request.getIntExtra("delay_days", 0);
                // fall through
            default:
                // AlarmController works out the time from the window hours, the delay and the day
                // offset.
                time = controller.getNextRandAlarmTime(delayMsec, days);
                // Today's window may be over already: take the next day's.
                if (time < System.currentTimeMillis() + delayMsec) {
                    time = controller.getNextRandAlarmTime(delayMsec, days + 1);
                }
                break;
        }
        controller.setupAlarmAt(time);
        Log.i(TAG, "local push %d (%s) scheduled at %d", id, getType(request), time);
    }

    /** The alarm that starts this service to show notification id; extras are not part of its identity. */
    private PendingIntent alarmIntent(int id, Intent request) {
        // An explicit component, so the alarm always starts this service.
        Intent intent = new Intent(this, LocalPushService.class);
        // Copying the request's extras keeps title, content, type, hours and repeat for when the
        // alarm fires.
        intent.putExtras(request);
        intent.setAction(ACTION_ALARM);
        // A data URI per id keeps each alarm's intent distinct; together with id as the request
        // code there is one PendingIntent per notification.
        intent.setData(Uri.parse("localpush://" + id));
        intent.putExtra(EXTRA_ID, id);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for this id, so
        // arming it again carries the latest ones.
        return PendingIntent.getService(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void removeId(int id) {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> ids = new HashSet<String>(prefs.getStringSet(PREF_IDS, new HashSet<String>()));
        ids.remove(String.valueOf(id));
        prefs.edit().putStringSet(PREF_IDS, ids).commit();
    }

    private void showNotification(int id, String title, String content) {
        Intent click = new Intent(getPackageName() + ".clickPush");
        // setPackage limits the click and delete broadcasts to receivers inside this app.
        click.setPackage(getPackageName());
        click.putExtra("msg", "ClickToLanch");
        Intent delete = new Intent(getPackageName() + ".deletePush");
        delete.setPackage(getPackageName());

        // Auto-cancel removes the notification on click, and DEFAULT_ALL adds the default sound,
        // vibration and lights; both pending intents use the notification id as request code, so
        // no notification overwrites another's intents.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(PendingIntent.getBroadcast(this, id, click, PendingIntent.FLAG_UPDATE_CURRENT))
                .setDeleteIntent(PendingIntent.getBroadcast(this, id, delete, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying with an id already shown replaces that notification.
        nm.notify(id, notification);
    }
}
