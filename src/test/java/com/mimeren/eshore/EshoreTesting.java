/*
 * Shared helpers that run an app service through Robolectric and wait on a condition by polling.
 * Between checks they idle the main looper so work posted to it can finish.
 */
package com.mimeren.eshore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Runs the app's services as the system would, and waits for their background work. */
public final class EshoreTesting {

    /** Starts the service on the intent and waits until it stops itself (its work is done). */
    public static <T extends Service> T run(Class<T> service, Intent intent) {
        // create() followed by startCommand(0, 1) mirrors the system's first start of the service:
        // no flags and start id 1.
        final T started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        // The service calling stopSelf is taken as the sign that its background work is done.
        waitFor(() -> shadowOf(started).isStoppedBySelf());
        return started;
    }

    /**
     * Checks the condition every 20 ms and fails with "timed out" after 15 seconds. An interrupt
     * is rethrown as AssertionError, so callers need no throws clause.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
