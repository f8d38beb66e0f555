/*
 * Follows local notifications from the ClientBaseJavaExports calls, through LocalPushService and
 * AlarmController, into the shadow AlarmManager and NotificationManager. Setup starts
 * GameActivity, then clears every alarm and empties the started- and stopped-service queues, so
 * each test sees only what its own export call causes. The helper schedule gives the next
 * started-service intent to a service built by the test and reads back the alarm that service set.
 * A test then either feeds the alarm's own intent back to the service to show the notification, or
 * checks the trigger time.
 */
package com.cybelix.game.android.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cybelix.game.android.app.ClientBaseJavaExports;
import com.cybelix.game.android.zhajinhua.GameActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Local notifications the native game schedules, from the ClientBaseJavaExports calls to the click. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AlarmManager alarms;

    @Before
    public void startGame() {
        Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getScheduledAlarms().clear();
        // The body is empty: each call in the condition takes one queued intent, and || stops at
        // the first non-null result, so the loop runs until both queues are empty.
        while (shadowOf(app).getNextStartedService() != null || shadowOf(app).getNextStoppedService() != null) {
            // the services the start itself started and stopped
        }
    }

    /** Runs the service with the intent the last export call started it with; returns its alarm. */
    private ShadowAlarmManager.ScheduledAlarm schedule(ServiceController<LocalPushService> service) {
        // This takes the oldest queued start intent, so each call of schedule should come after
        // exactly one export call.
        Intent request = shadowOf(app).getNextStartedService();
        service.withIntent(request).startCommand(0, 1);
        // peek leaves the alarm scheduled; a test removes it with getNextScheduledAlarm before it
        // calls schedule again.
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    @Test
    public void delayedNotificationIsShownAndItsClickOpensTheGame() throws Exception {
        ServiceController<LocalPushService> service = Robolectric.buildService(LocalPushService.class).create();
        long before = System.currentTimeMillis();
        ClientBaseJavaExports.sendNotification("", "Your chips are ready", 600);
        ShadowAlarmManager.ScheduledAlarm alarm = schedule(service);
        // RTC is a wall-clock alarm that does not wake the device.
        assertEquals(AlarmManager.RTC, alarm.getType());
        // With a 600 s delay the trigger must be about before + 600000 ms; 5 s are allowed for the
        // time the calls take.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 600 * 1000L) < 5000);

        // The alarm's PendingIntent holds the service intent, and delivering it to the service
        // does what the firing alarm would do.
        service.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // The title passed to sendNotification was empty, and "Teen Patti" is expected in its
        // place.
        assertEquals("Teen Patti", shadowOf(shown).getContentTitle());
        assertEquals("Your chips are ready", shadowOf(shown).getContentText());

        // Clears what earlier steps started, so the next activity read is the one the click opens.
        shadowOf(app).clearNextStartedActivities();
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), launched.getComponent().getClassName());
    }

    @Test
    public void nextRandomAlarmAfterTheWindowIsTomorrows() {
        // the window of the hour before this one is over today
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        AlarmController controller = new AlarmController(app, PendingIntent.getService(app, 0,
                new Intent(app, LocalPushService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // For hour 14 the window is 13 to 14, which is already over today. The next alarm
        // therefore falls tomorrow between 13 and 14, which is less than 24 h ahead.
        controller.setAlarmParameter((hour + 23) % 24, hour);
        long before = System.currentTimeMillis();
        controller.setupNextRandAlarm();
        long at = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(at > before && at - before < 24L * 60 * 60 * 1000);
    }

    @Test
    public void betweenHoursAndAfterDaysUntilStopped() {
        ServiceController<LocalPushService> service = Robolectric.buildService(LocalPushService.class).create();
        // With hours 20 to 22, the trigger must lie in the future and fall in hour 20 or 21.
        ClientBaseJavaExports.sendNotification("Teen Patti", "Daily bonus", 20, 22, true, false);
        long at = schedule(service).getTriggerAtMs();
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(at);
        assertTrue(at > System.currentTimeMillis());
        assertTrue(when.get(Calendar.HOUR_OF_DAY) >= 20 && when.get(Calendar.HOUR_OF_DAY) < 22);

        // Removes the first alarm so that the next peek returns the alarm set by the second call.
        shadowOf(alarms).getNextScheduledAlarm();
        ClientBaseJavaExports.sendNotificationDelayDays("Teen Patti", "We miss you", 20, 22, false, 30);
        long later = schedule(service).getTriggerAtMs();
        // A delay of 30 days must put the trigger more than 29 days ahead, which leaves room for
        // where the window falls within the day.
        assertTrue(later - System.currentTimeMillis() > 29L * 24 * 60 * 60 * 1000);

        // the process ended: the system brings the service back, and the stop at the next start reaches it
        service = Robolectric.buildService(LocalPushService.class).create();
        // A null intent is what the system hands a sticky service it restarts, and START_STICKY
        // asks for the service to be restarted again.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 3));
        // stopped at the next start of the game: nothing stays scheduled
        LocalPushManager.stopLocalPushEx(app);
        assertEquals(LocalPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
