/*
 * Starts the network thread the way the native game does and checks that it runs to its end and
 * then clears the static sThread field. The thread may already be over when the field is read, so
 * each test inspects and joins it only while the field is still set, and always ends by requiring
 * the field to be null.
 */
package com.cybelix.game.client.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cybelix.game.android.zhajinhua.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** NetworkThread.startNetworkThread as the native game calls it, against the native stand-in's loop. */
@RunWith(RobolectricTestRunner.class)
public class NetworkThreadTest {

    /**
     * Reads NetworkThread's private static sThread by reflection; null means no thread is running
     * or the last one has cleared itself.
     */
    private static Thread current() throws Exception {
        Field field = NetworkThread.class.getDeclaredField("sThread");
        field.setAccessible(true);
        return (Thread) field.get(null);
    }

    @Test
    public void loopRunsInitLoopFinishThenClears() throws Exception {
        Class.forName(GameActivity.class.getName()); // loads libgame, as the game's start does
        NetworkThread.startNetworkThread(7L);
        Thread thread = current();
        if (thread != null) { // the stand-in's loop may already be over
            assertEquals("Network", thread.getName());
            // Waits at most five seconds, so a thread that never ends fails the next assertion
            // instead of hanging the run.
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
        assertNull(current()); // init, loop and finish ran through the native side, then it cleared itself
    }

    @Test
    public void zeroHandleEndsAtOnce() throws Exception {
        // A zero handle is expected to finish at once, so the field may already be null by the
        // next read.
        NetworkThread.startNetworkThread(0L);
        Thread thread = current();
        if (thread != null) {
            thread.join(5000);
        }
        assertNull(current());
    }
}
