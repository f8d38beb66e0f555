/*
 * Before GameApplicationBase.onCreate runs, resets the app's static singletons by reflection,
 * fixes the device identity and points the network addresses at a closed port, so each test starts
 * from fresh state. After the base start, it clears the default uncaught-exception handler that
 * onCreate installed.
 */
package com.cybelix.game.android.app;

import android.provider.Settings;

import com.zenlanor.gamecenter.sdk.constant.Constants;

import java.lang.reflect.Field;

/**
 * The Application of every Robolectric test (Robolectric takes "Test" + the manifest's application class when one
 * exists). Each test is a fresh process start: the app's process-wide singletons are dropped before onCreate, and the
 * device has an ANDROID_ID as a real one does. The crash handler that onCreate installs is removed again, because it
 * ends the process (System.exit) on any stray exception of a background thread.
 */
public class TestGameApplicationBase extends GameApplicationBase {
    private static final String CLOSED_PORT = "http://127.0.0.1:9";
    /**
     * Pairs of class name and static field name. Each field is set to null, so every entry must
     * name a static field of reference type that exists, or application start fails.
     */
    private static final String[][] SINGLETONS = {
        { "com.cybelix.game.android.app.AppConfig", "sInstance" },
        { "com.cybelix.game.android.app.CommonSettings", "sInstance" },
        { "com.cybelix.game.android.app.PaymentSetting", "sInstance" },
        { "com.cybelix.game.android.app.PaymentSetting", "mJsonObject" },
        { "com.cybelix.game.android.app.ResourcesManager", "s_currentResourceVersion" },
        { "com.cybelix.game.android.app.ResourcesManager", "s_builtInResourceVersion" },
        { "com.cybelix.game.android.app.DeviceUuidFactory", "device_id" },
        { "com.cybelix.game.android.app.DeviceUuidFactory", "android_id" },
        { "com.cybelix.game.android.app.GameActivityBase", "sInstance" },
        { "com.cybelix.game.android.crashreporter.GameBugReporter", "sInstance" },
        { "com.cybelix.game.android.message.LocalPushManager", "sInstance" },
    };

    @Override
    public void onCreate() {
        try {
            for (String[] singleton : SINGLETONS) {
                // A renamed or removed class or field throws here. That becomes an
                // IllegalStateException, so the run stops at application start instead of going on
                // with stale state.
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Written before super.onCreate, so any code that reads ANDROID_ID during the start sees
        // this value.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2d3a4b6978");
        // No test reaches the network: until a test points them at its stand-in server, the SDK and analytics
        // addresses are a closed port of this machine.
        Constants.IP_ADDRESS = CLOSED_PORT;
        // commit writes synchronously, so both CheckConfig addresses are stored before the base
        // start runs.
        getSharedPreferences("CheckConfig", MODE_PRIVATE).edit().putString("time", CLOSED_PORT + "/log/time")
                .putString("batch", CLOSED_PORT + "/log/batch").commit();
        super.onCreate();
        // This must come after super.onCreate, which is where the handler is installed; clearing
        // it earlier would leave the installed handler in place.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
