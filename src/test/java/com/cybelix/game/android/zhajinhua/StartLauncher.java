/*
 * Runs the app's start-up under Robolectric as a manual tool and prints its log to stdout. It
 * prints the log written while the application was created, optionally rewrites every server
 * address to one host, then resumes GameActivity. For the configured time it steps the main looper
 * and the app's services in 100 ms slices, then tears down the activity and the services.
 * runServices empties the started- and stopped-service queues that Robolectric fills and does what
 * the system would do with them. pointSettingsAt changes CommonSettings, AppConfig, the
 * CheckConfig prefs and the game-center constants.
 */
package com.cybelix.game.android.zhajinhua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.cybelix.game.android.app.AppConfig;
import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.app.GameApplicationBase;
import com.mimeren.eshore.ctsdk.ClientEventDispatcher;
import com.mimeren.eshore.ctsdk.DeviceConfig;
import com.zenlanor.gamecenter.sdk.constant.Constants;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): the host's part only. Robolectric creates the Application and GameActivity from the manifest;
 * the main looper then runs for -Dstart.seconds (default 5) in step with the clock, so the delayed start-up work
 * (push service at 2 s, update check at 3 s) runs, the services the app starts run as a device runs them, and the
 * app's log goes to stdout. With -Dstart.server=URL the app's settings are pointed at that stand-in server first. The
 * device gets an ANDROID_ID, as a real one has. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplicationBase.class)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        // Log lines written while the application was created exist only in ShadowLog's buffer, so
        // they are printed first; setting stream then sends later lines straight to stdout.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("VDIWEA".charAt(Math.max(0, item.type - 2)) + "/" + item.tag + ": " + item.msg
                    + (item.throwable == null ? "" : " (" + item.throwable + ")"));
        }
        ShadowLog.stream = System.out;
        System.out.println("start: application " + RuntimeEnvironment.getApplication().getClass().getName() + " created");

        String server = System.getProperty("start.server");
        if (server != null && !server.isEmpty()) {
            pointSettingsAt(server.replaceAll("/+$", ""));
        }

        // Set before the activity is built, so start-up code in the activity that reads ANDROID_ID
        // gets this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5e1f0c2d3a4b6978");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        System.out.println("start: " + controller.get().getClass().getName() + " resumed");

        // Long.getLong reads the system property and falls back to 5 when it is absent or not a
        // number; 5 s gives 50 slices.
        long millis = Long.getLong("start.seconds", 5) * 1000;
        Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        // Each slice advances the looper clock by 100 ms, runs the services, then sleeps 100 ms of
        // real time so background threads keep pace with the looper clock.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices(services);
            Thread.sleep(100);
        }
        // Services still running at the end are destroyed as well, after the activity.
        controller.pause().stop().destroy();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        System.out.println("start: finished after " + millis / 1000 + " s");
    }

    /**
     * The host's part for services: one the app starts is created (once) and given the start command; one it stops,
     * or that stopped itself, is destroyed.
     */
    @SuppressWarnings("unchecked")
    private static void runServices(Map<String, ServiceController<? extends Service>> services) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Empties the queue. A repeated start of a class that is already running reuses its
        // controller, so onCreate runs only once and only onStartCommand repeats.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                // The class is loaded from the intent's component name, so every started intent
                // must name its component explicitly.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null;) {
            // A stop for a class that was never started finds nothing and is ignored.
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        // Removal goes through the iterator, so removing entries while walking the map does not
        // throw ConcurrentModificationException.
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext();) {
            ServiceController<? extends Service> service = it.next();
            // Catches services that stopped themselves, which are destroyed just like stopped
            // ones.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                it.remove();
            }
        }
    }

    /**
     * Every http(s) address among the asset settings goes to server, and so do the addresses the app keeps in other
     * settings: crash upload and data download (asset keys), update host and analytics (prefs), game-center API.
     */
    private static void pointSettingsAt(String server) throws Exception {
        Field field = CommonSettings.class.getDeclaredField("mProperties");
        field.setAccessible(true);
        // The shared instance keeps this Properties object, so every later getter on
        // CommonSettings sees the changes made here.
        java.util.Properties properties = (java.util.Properties) field.get(CommonSettings.getSharedInstance());
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            String value = String.valueOf(entry.getValue());
            if (value.matches("https?://[^/]+(/.*)?")) {
                // setValue changes the value in place without changing the set of keys, so the
                // loop can go on.
                entry.setValue(value.replaceFirst("https?://[^/]+", server));
            }
        }
        // the push and market update addresses reach eshore as the Application hands them on
        CommonSettings settings = CommonSettings.getSharedInstance();
        // This runs after the rewrite, so the push and market update URLs it passes on already
        // carry the new host.
        ClientEventDispatcher.applyDeviceConfig(new DeviceConfig(settings.getPushNotificationUrl(), settings.getOpenMarketUpdateUrl(), "", ""));
        // These keys are set outright, whether or not they held an address before.
        properties.setProperty("crash_report_server", server + "/crash/upload/");
        properties.setProperty("download_server", server + "/files");
        properties.setProperty("activation_server", server + "/activate.json");
        AppConfig.getInstance().setValue("update_service_host", server + "/");
        // commit stores the CheckConfig addresses synchronously, before the activity is started.
        RuntimeEnvironment.getApplication().getSharedPreferences("CheckConfig", Context.MODE_PRIVATE).edit()
                .putString("time", server + "/log/time").putString("batch", server + "/log/batch")
                .putString("push", server + "/push/register").putString("click", server + "/push/batch")
                .putString("beluga", server + "/beluga/track").commit();
        Constants.IP_ADDRESS = server;
        Constants.BET_ORDER_URL = server + "/order/create";
        // The public key is fetched from the server right here; if the server cannot be reached,
        // the IOException ends start() before the game is launched.
        try (java.io.InputStream in = new java.net.URL(server + "/order/publicKey").openStream()) {
            Constants.PUBLIC_KEY = new String(in.readAllBytes(), "UTF-8");
        }
        System.out.println("start: settings point at " + server);
    }
}
