/*
 * Checks that the native start call builds the uninstall report URL at once but starts the watcher
 * process only after WATCH_DELAY. A game activity instance and a device model are set before the
 * call; the model must then appear percent-encoded in the URL.
 */
package com.mimeren.browser.task;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cybelix.game.android.app.ClientBaseJavaExports;
import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.android.zhajinhua.GameActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UninstallWatcherTest {

    @Test
    public void nativeStartSetsUrlAndStartsWatcherLater() throws Exception {
        GameActivityBase.setInstance(Robolectric.buildActivity(GameActivity.class).get());
        UninstallWatcher watcher = UninstallWatcher.getInstance();
        ShadowBuild.setModel("Redmi Note 8");
        ClientBaseJavaExports.unstallWatcherStart("http://127.0.0.1:9/uninstalled");
        // After 2 seconds of looper time the URL is already set but watcher is still null, which
        // shows that the process start is delayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        String pn = RuntimeEnvironment.getApplication().getPackageName();
        assertTrue(watcher.url, watcher.url.startsWith("http://127.0.0.1:9/uninstalled?pn=" + pn + "&v=1&s="));
        // The model is percent-encoded, with spaces as %20. The it, ut and t values must be digits
        // only and come last, in that order.
        assertTrue(watcher.url, watcher.url.matches(".*&m=Redmi%20Note%208&it=\\d+&ut=\\d+&t=\\d+"));
        assertNull(watcher.watcher);

        // Advancing the looper by WATCH_DELAY more brings the delayed start, after which a live
        // process must exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UninstallWatcher.WATCH_DELAY));
        try {
            assertTrue(watcher.watcher.isAlive());
        } finally {
            // Destroyed in finally so the child process is ended even when the assert fails.
            watcher.watcher.destroy();
        }
    }
}
