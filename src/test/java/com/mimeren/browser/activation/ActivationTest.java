/*
 * Checks the install activation ping end to end. The listener field forwards beforeActivation to
 * GameActivationListener, which adds the channel prefix to the query values. It records
 * afterActivation and onSkipActivation calls as strings in events. setUp starts a server on a free
 * port and sets the "gp_" prefix before each test, and tearDown stops whichever server is current.
 * One test drives activation through ClientBaseJavaExports and then sees a second activation
 * skipped. The other shows that a failed ping does not count as done, so a later call sends it
 * again.
 */
package com.mimeren.browser.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.cybelix.game.android.app.ClientBaseJavaExports;
import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.app.GameActivationListener;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.UpdateService;

/**
 * The install activation ping with the app's listener (its channel prefix), aimed at the stand-in
 * activation endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private StandInServer server;
    /**
     * Ordered log of listener callbacks such as "after true" or "skip 1". The asserts read it by
     * index, so they depend on the order in which callbacks arrive.
     */
    private final List<String> events = new ArrayList<>();

    /** GameActivationListener's prefixing, with the server address of this test. */
    private final ActivationListener listener = new ActivationListener() {
        @Override
        public boolean beforeActivation(HashMap<String, String> queries) {
            return GameActivationListener.getInstance().beforeActivation(queries);
        }

        @Override
        public void afterActivation(boolean success) {
            events.add("after " + success);
        }

        @Override
        public void onSkipActivation(int reason) {
            events.add("skip " + reason);
        }

        @Override
        public String getServerUrl() {
            // The address is read from the server field at call time, so it follows the new server
            // that failedPingIsRetriedNextTime creates on a different port.
            return server.url() + "/activate.json";
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; url() supplies the address actually bound.
        server = new StandInServer(0);
        GameActivationListener.getInstance().setActivationChannelPrefix("gp_");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls until at least count callbacks are logged. Each 20 ms round idles the main looper so
     * that callbacks posted to it can run. The assertTrue fails the test once 10 seconds have
     * passed.
     */
    private void awaitEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void completeActivationSendsPrefixedQueriesOnceAndThenSkips() throws Exception {
        // completeActivation takes no server address, so activation_server is written straight
        // into CommonSettings' private mProperties through reflection.
        Field field = CommonSettings.class.getDeclaredField("mProperties");
        field.setAccessible(true);
        ((Properties) field.get(CommonSettings.getSharedInstance()))
                .setProperty("activation_server", server.url() + "/activate.json");
        ClientBaseJavaExports.completeActivation();
        long end = System.currentTimeMillis() + 10000;
        // This path does not use the test listener, so completion is detected by polling the skip
        // flag that a successful activation sets, with the same 10 second limit as awaitEvents.
        while (!GameActivationListener.getInstance().shouldSkipActivation()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The first recorded request must carry the prefix on every identifier: a channel id X is
        // sent as src "gp_X", the Android id as did "gp_<id>", and uid must also start with "gp_".
        Map<String, String> sent = UpdateService.activations().get(0);
        assertEquals("gp_" + CommonSettings.getSharedInstance().getChannelId(), sent.get("src"));
        String androidId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        assertEquals("gp_" + androidId, sent.get("did"));
        assertTrue(sent.get("uid").startsWith("gp_"));

        // After the earlier success, a new activate call reports onSkipActivation(1) before
        // returning, and the request count stays at 1, so nothing more reaches the server.
        ActivationManager.activate(RuntimeEnvironment.getApplication(), "ch7", false, false, true, listener);
        assertEquals("skip 1", events.get(0));
        assertEquals(1, UpdateService.activations().size());
    }

    @Test
    public void failedPingIsRetriedNextTime() throws Exception {
        // With nothing listening at the old address the ping fails, and afterActivation(false) is
        // the first event.
        server.stop();
        ActivationManager.activate(RuntimeEnvironment.getApplication(), "ch7", false, false, true, listener);
        awaitEvents(1);
        assertEquals("after false", events.get(0));

        server = new StandInServer(0);
        // "after true" is asserted with no polling, so this call must report before it returns. A
        // request count of exactly 1 shows that the failed attempt did not set the skip state.
        ActivationManager.activate(RuntimeEnvironment.getApplication(), "ch7", false, false, false, listener);
        assertEquals("after true", events.get(1));
        assertEquals(1, UpdateService.activations().size());
    }
}
