/*
 * Helpers shared by the analytics and push tests. start clears the SDK's static singletons by
 * reflection, gives the device an ANDROID_ID, starts a local StandInServer and writes its
 * endpoints into the CheckConfig preferences. drain and waitFor then let a test wait for work
 * queued on the serial AsyncTask executor and on the main looper.
 */
package com.zenlanor.cyanalytics.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Shared by the analytics and push tests: a stand-in server the settings point at, fresh singletons. */
public class AnalyticsTestKit {

	/** Starts the stand-in server and points the analytics settings (prefs CheckConfig) at it. */
	public static StandInServer start(Context context) throws Exception {
		// reset runs before any preference is written, so no singleton from an earlier test keeps
		// old settings.
		reset();
		// a device has one; Robolectric leaves it unset
		android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3a9c0e7b1d2468");
		StandInServer server = new StandInServer(0);
		// Five endpoints, all on the same server: time, batch, push registration, push click batch
		// and beluga tracking. commit writes synchronously, so the values are in place before
		// start returns.
		context.getSharedPreferences("CheckConfig", Context.MODE_PRIVATE).edit()
				.putString("time", server.url() + "/log/time").putString("batch", server.url() + "/log/batch")
				.putString("push", server.url() + "/push/register").putString("click", server.url() + "/push/batch")
				.putString("beluga", server.url() + "/beluga/track").commit();
		return server;
	}

	/** The singletons live on across tests in one class loader; each test starts from none. */
	static void reset() throws Exception {
		set(CYAnalyticsTracker.class, "mCYAnalyticsTracker", null);
		set(CYAnalyticsTracker.class, "mCrashHandler", null);
		set(net.tsz.afinal.FinalDb.class, "sInstance", null);
		set(com.zenlanor.gamecenter.gcmpush.CYBetGCMPushManager.class, "settings", null);
		set(com.zenlanor.gamecenter.gcmpush.CYBetGCMPushManager.class, "uid", null);
		set(com.lorviren.LorviRenAnalytics.class, "instance", null);
		set(com.lorviren.wrapper.BelugaTracker.class, "sInited", false);
	}

	/**
	 * Works only on static fields, since null is passed as the instance. setAccessible lets
	 * private fields be reset too.
	 */
	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Waits until the AsyncTasks queued so far (they run one after another) are done. */
	public static void drain() throws InterruptedException {
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order. The countDown queued here therefore
		// runs only after every task queued before it has finished.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		if (!done.await(30, java.util.concurrent.TimeUnit.SECONDS)) {
			throw new AssertionError("AsyncTasks still running");
		}
		// Finished tasks may have posted work to the main thread; idling the main looper runs that
		// work as well.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds with a 50 ms sleep give the 10 s bound. The condition is checked right after
		// each idle, so one that already holds returns without sleeping.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
