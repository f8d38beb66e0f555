/*
 * Tests push messages fetched by the alarm-driven check and the commands they carry. setUp starts
 * a server wrapped as PushService, clears PushNotificationManager's singleton, and points the push
 * address at the server. push.give queues a command and returns its message id. fireAlarm replays
 * what the scheduled alarm does, runs MessageService to completion, then idles the main looper.
 * Outcomes are read from broadcasts, started activities and services, notifications and shared
 * preferences. Commands end up in PushCommandReceiver.handlePushCommand, which opens a browser,
 * launches an app or passes parameters on to the game.
 */
package com.mimeren.eshore.message;

import static com.mimeren.eshore.EshoreTesting.run;
import static com.mimeren.eshore.EshoreTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.mimeren.eshore.ctsdk.ClientEventDispatcher;
import com.mimeren.eshore.ctsdk.DeviceConfig;
import com.mimeren.eshore.ctsdk.SettingsBundle;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PushService;
import standin.StandInServer;

/** Jobs 1-4: push messages fetched by the alarm's check and the commands they carry. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    /**
     * Broadcast action for OpenURL results. The URL travels in apppage_params and the message id
     * in message_id.
     */
    static final String URL_ACTION = "com.mimeren.eshore.action.apppage.url";
    private StandInServer server;
    private PushService push;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        push = PushService.of(server);
        app = RuntimeEnvironment.getApplication();
        Field instance = PushNotificationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        int icon = app.getResources().getIdentifier("icon", "drawable", app.getPackageName());
        ClientEventDispatcher.applySettingsBundle(new SettingsBundle(app, icon, "", 0, false));
        ClientEventDispatcher.applyDeviceConfig(new DeviceConfig(server.url() + "/push/", "", "", ""));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Next alarm scheduled with AlarmManager, or null when none is set.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** What the alarm does: the receiver starts the service, whose check then runs. */
    private void fireAlarm() {
        // The receiver is given the intent saved in the alarm's PendingIntent, which is the same
        // intent the alarm would deliver.
        new MessageAlarmReceiver().onReceive(app, shadowOf(alarm().operation).getSavedIntent());
        // Consumes the service start, so a later fireAlarm finds only its own.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MessageService.class.getName(), start.getComponent().getClassName());
        run(MessageService.class, start);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks every sent broadcast and keeps the last one with the action, so the latest wins;
     * returns null if none matched.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /**
     * Registers the package at version 1 with a MAIN/LAUNCHER activity, so launch commands can
     * resolve an activity in it.
     */
    private void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void startSchedulesTheCheckThatRunsEachNewMessageOnce() {
        // give returns the message id, which must come back in the broadcast's message_id extra.
        int id = push.give("OpenURL", "{\"url\":\"http://example.com/news\"}");
        AlarmController.setScheduler(new DefaultAlarmScheduler(4));
        PushNotificationManager.setCheckInterval(60 * 60 * 1000L);

        // Passing false still schedules the alarm; the started service is cleared below, so the
        // check runs only through fireAlarm.
        PushNotificationManager.startMessageService(app, false, null);

        // The first alarm must be in the future and no later than the one hour check interval.
        long wait = alarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= 60 * 60 * 1000L);
        assertEquals(MessageAlarmReceiver.class.getName(),
                shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());
        // Clears the service started by startMessageService, so fireAlarm's assert sees only the
        // one started by the receiver.
        shadowOf(app).clearStartedServices();

        fireAlarm();
        Intent sent = lastBroadcast(URL_ACTION);
        assertEquals("http://example.com/news", sent.getStringExtra("apppage_params"));
        assertEquals(id, sent.getIntExtra("message_id", 0));

        // A second check sees the same message but sends no new URL broadcast, so each message
        // runs once. A further alarm is still scheduled.
        shadowOf(app).clearBroadcastIntents();
        fireAlarm();
        assertNull(lastBroadcast(URL_ACTION));
        assertNotNull("the next check is placed", alarm());
    }

    @Test
    public void settingsSwitchStopsTheChecks() {
        PushNotificationManager.startMessageService(app, true, null);
        assertNotNull(alarm());
        assertEquals(MessageService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        com.cybelix.game.android.app.GameActivityBase.setInstance(
                Robolectric.buildActivity(com.cybelix.game.android.zhajinhua.GameActivity.class).get());
        // Turning push_notification_enable off must cancel the alarm. The instance is reset to
        // null right after so later tests do not see this activity.
        com.cybelix.game.android.app.ClientBaseJavaExports.onSettingsChanged("push_notification_enable", false);
        com.cybelix.game.android.app.GameActivityBase.setInstance(null);

        assertNull(alarm());
        // A boot broadcast after switching off must not start the service again.
        new MessageAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void dailyHourComesBeforeALongInterval() {
        java.util.Calendar at = java.util.Calendar.getInstance();
        // Starting at 22:30 with a 24 hour interval, the result is 04:00 the next day, because the
        // daily hour 4 comes before 22:30 plus 24 hours.
        at.set(2024, 0, 1, 22, 30, 0);
        at.setTimeInMillis(new DefaultAlarmScheduler(4).nextAlarmTime(at.getTimeInMillis(), 24 * 3600 * 1000L));
        assertEquals(2, at.get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals(4, at.get(java.util.Calendar.HOUR_OF_DAY));
    }

    @Test
    public void notificationWithIconRunsItsClickCommandThroughDialogActivity() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 96 by 96 PNG is served so the notification has an icon to fetch.
        ImageIO.write(new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        String iconUrl = push.file("icon.png", png.toByteArray());
        push.give("Notification", "{\"title\":\"Hi\",\"description\":\"New table\",\"icon_url\":\"" + iconUrl
                + "\",\"click_action\":\"OpenURL\",\"click_value\":{\"url\":\"http://example.com/table\"}}");
        PushNotificationManager.startMessageService(app, true, null);
        fireAlarm();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polled, as the notification can be posted after the check has returned.
        waitFor(() -> shadowOf(nm).getNotification(428278807) != null);
        Notification shown = shadowOf(nm).getNotification(428278807);
        // the status bar inflates the content view
        android.view.View view = shown.contentView.apply(app, new android.widget.FrameLayout(app));
        android.widget.TextView content = view.findViewById(com.cybelix.game.android.teenpatti.R.id.push_content);
        assertEquals("New table", content.getText().toString());
        // Clicking the notification opens DialogActivity. Building that activity sends the OpenURL
        // broadcast, and the activity finishes itself.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DialogActivity.class.getName(), click.getComponent().getClassName());

        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, click).setup().get();
        assertEquals("http://example.com/table", lastBroadcast(URL_ACTION).getStringExtra("apppage_params"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailButtonOfTheLatestPushOpensItsApp() throws Exception {
        PushNotificationManager.startMessageService(app, true, null);
        // Two pushes are shown under the same notification id, so the second replaces the first.
        // The action button must start a service carrying app 12's detail.
        for (String appId : new String[] {"11", "12"}) {
            push.give("Notification", "{\"title\":\"New app\",\"description\":\"Try it\",\"click_action\":\"OpenURL\","
                    + "\"click_value\":{\"url\":\"estore://app_detail_page\",\"app_id\":\"" + appId + "\"}}");
            fireAlarm();
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.view.View view = shadowOf(nm).getNotification(428278807).contentView
                .apply(app, new android.widget.FrameLayout(app));
        shadowOf(app).clearStartedServices();
        view.findViewById(com.cybelix.game.android.teenpatti.R.id.push_action).performClick();

        Object detail = shadowOf(app).getNextStartedService().getSerializableExtra("push_detail");
        // appId is a private field of the detail object, so it is read by reflection.
        Field appId = detail.getClass().getDeclaredField("appId");
        appId.setAccessible(true);
        assertEquals("12", appId.get(detail));
    }

    @Test
    public void dialogNotificationWaitsForTheNextStart() throws Exception {
        // display_area 1 keeps the message as pending: its id is stored in the
        // pending_notification preferences instead of being shown.
        int id = push.give("Notification", "{\"title\":\"Bonus\",\"description\":\"Come back\",\"display_area\":1,"
                + "\"click_action\":\"OpenURL\",\"click_value\":{\"url\":\"http://example.com/bonus\"}}");
        PushNotificationManager.startMessageService(app, true, null);
        fireAlarm();
        assertEquals(id, app.getSharedPreferences("pending_notification", 0).getInt("message_id", 0));

        // checkPushDialog is private and static, so it is invoked by reflection with a set-up
        // activity as the context.
        java.lang.reflect.Method check = com.cybelix.game.android.app.GameActivityBase.class
                .getDeclaredMethod("checkPushDialog", Context.class);
        check.setAccessible(true);
        check.invoke(null, Robolectric.buildActivity(android.app.Activity.class).setup().get());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Come back", shadowOf(dialog).getMessage().toString());
        // OK on the pending dialog runs its OpenURL, and the broadcast carries the same message
        // id.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = lastBroadcast(URL_ACTION);
        assertEquals("http://example.com/bonus", sent.getStringExtra("apppage_params"));
        assertEquals(id, sent.getIntExtra("message_id", 0));
    }

    @Test
    public void popupDialogRunsItsClickCommandOnOk() {
        installApp("com.example.cards");
        // A Dialog command opens DialogActivity; OK there runs the Launch command for the
        // installed package.
        push.give("Dialog", "{\"title\":\"New game\",\"description\":\"Try it\",\"click_action\":\"Launch\","
                + "\"click_value\":{\"package_name\":\"com.example.cards\"}}");
        PushNotificationManager.startMessageService(app, true, null);
        fireAlarm();
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), popup.getComponent().getClassName());

        Robolectric.buildActivity(DialogActivity.class, popup).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.cards", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void openUrlReachesTheGameActivityWhichLaunchesTheAppOrCallsNative() throws Exception {
        installApp("com.example.other");
        push.give("OpenURL", "{\"url\":\"game://callapp?pn=com.example.other\"}");
        push.give("OpenURL", "{\"url\":\"game://action?table=7\"}");
        PushNotificationManager.startMessageService(app, true, null);
        fireAlarm();

        Intent action = shadowOf(app).getNextStartedActivity(); // the latest comes first
        // The earlier callapp command is forwarded to GameActivity, and handling it launches the
        // named package.
        Intent forwarded = shadowOf(app).getNextStartedActivity();
        assertEquals("com.cybelix.game.android.zhajinhua.GameActivity", forwarded.getComponent().getClassName());
        com.cybelix.game.android.app.PushCommandReceiver.handlePushCommand(app, forwarded);
        assertEquals("com.example.other", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // The GL view records the native call it runs (the native stand-in prints it).
        java.util.List<Runnable> events = new java.util.ArrayList<>();
        // This GL view subclass records each runnable queued to it and still passes it on.
        new org.cocos2dx.lib.Cocos2dxGLSurfaceView(
                Robolectric.buildActivity(com.cybelix.game.android.zhajinhua.GameActivity.class).get()) {
            @Override
            public void queueEvent(Runnable r) {
                events.add(r);
                super.queueEvent(r);
            }
        };
        com.cybelix.game.android.app.PushCommandReceiver.handlePushCommand(app, action);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Field outer = events.get(0).getClass().getDeclaredField("this$0"); // onPushSafe's posted runnable
        outer.setAccessible(true);
        Field params = outer.getType().getDeclaredField("val$params");
        params.setAccessible(true);
        assertEquals("table=7", params.get(outer.get(events.get(0))));
    }

    @Test
    public void openUrlOfAWebPageOpensTheBrowser() {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // Built by hand with command_action and apppage_params. A plain web URL resolves to the
        // registered http VIEW activity, with the URL as data.
        Intent intent = new Intent().putExtra("command_action", URL_ACTION)
                .putExtra("apppage_params", "http://example.com/page");
        com.cybelix.game.android.app.PushCommandReceiver.handlePushCommand(app, intent);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(browser, view.getComponent());
        assertEquals("http://example.com/page", view.getDataString());
    }

    @Test
    public void launchCommandStartsTheInstalledApp() {
        installApp("com.example.other");
        // The Launch command starts the installed package through its launcher activity.
        push.give("Launch", "{\"package_name\":\"com.example.other\"}");
        PushNotificationManager.startMessageService(app, true, null);
        fireAlarm();
        assertEquals("com.example.other", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}
