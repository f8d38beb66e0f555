/*
 * Starts GameActivity under the manifest's GameApplicationBase instead of the test Application, so
 * the real crash handler and start-up code run. Setup records and removes that handler, then sets
 * ANDROID_ID. The first test checks what the application set up, launches the activity with a
 * push-command intent and runs the looper past the delayed push work. The second test sends the
 * push broadcast without a URL to a running activity and checks that it is forwarded exactly once.
 */
package com.cybelix.game.android.zhajinhua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cybelix.game.android.app.AppConfig;
import com.cybelix.game.android.app.GameApplicationBase;
import com.cybelix.game.android.app.PushCommandReceiver;
import com.lorviren.LorviRenAnalytics;

import java.io.File;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The start: GameActivity in the manifest's own Application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplicationBase.class)
public class GameActivityTest {

    /**
     * Set in setup; the first test reads it to check the type of the installed handler.
     */
    private Thread.UncaughtExceptionHandler installedHandler;

    /** The crash handler that the Application installed ends the process on a stray exception: it is noted and
     * dropped, and the device gets the ANDROID_ID that a real one has. */
    @Before
    public void dropCrashHandler() {
        installedHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        // This Application is not replaced, so its onCreate has already run by now and did not see
        // this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5e1f0c2d3a4b6978");
    }

    @Test
    public void startsThroughItsApplication() {
        Application app = RuntimeEnvironment.getApplication();
        // bootstrap: crash handler, config ids and folders, push configuration, analytics
        assertEquals("ErrorReporter", installedHandler.getClass().getSimpleName());
        AppConfig config = AppConfig.getInstance();
        // Only the length of 36 characters is checked, not which characters they are.
        assertEquals(36, config.getClientGUID().length());
        assertTrue(new File(config.getResourcePath(), "CompiledShaders").isDirectory());
        assertEquals("teenpatti", config.getValue("ctsdk_api_channel", ""));
        assertEquals("teenpatti_beluga", LorviRenAnalytics.getUserConfig(app).getAppId());

        // a launch by a push command: the game is asked to open a package
        Intent launch = new Intent(app, GameActivity.class)
                .putExtra(PushCommandReceiver.EXTRA_COMMAND_ACTION, "com.mimeren.eshore.action.apppage.url")
                .putExtra("apppage_params", "game://callapp?pn=" + app.getPackageName());
        // setup runs create, start, postCreate, resume and visible, and the launch extras are read
        // along the way.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, launch).setup();
        GameActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // The GL surface view must be the first child of the content frame.
        assertSame(Cocos2dxGLSurfaceView.getInstance(),
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // Only this one bit of the window flags is tested; other flags may be set as well.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Intent shortcut = null;
        // Every broadcast is scanned, and the last one with the shortcut action is kept.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcut = sent;
            }
        }
        assertNotNull(shortcut);
        assertEquals(activity.getTitle(), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The first-launch flag must be cleared once the first start is done.
        assertFalse(config.isFirstLaunch());

        // the push runnable at 2 s replays the launch intent's command
        shadowOf(app).clearNextStartedActivities();
        // 3 s of looper time passes the runnable posted for 2 s; nothing due after 3 s runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());

        // Pausing must clear keep-screen-on, so the screen can turn off while the game is in the
        // background.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        controller.stop().destroy();
    }

    @Test
    public void pushWithoutUrlBringsTheGameBack() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();

        // setPackage limits the broadcast to this app's receivers; with message_id 7 and no
        // apppage_params there is no page to open.
        app.sendBroadcast(new Intent("com.mimeren.eshore.action.apppage.url")
                .setPackage(app.getPackageName()).putExtra("message_id", 7));
        shadowOf(Looper.getMainLooper()).idle();
        Intent forwarded = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), forwarded.getComponent().getClassName());
        // Handing the forwarded intent back to the running activity must start nothing more, so
        // launches do not repeat.
        controller.newIntent(forwarded);
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.pause().stop().destroy();
    }
}
