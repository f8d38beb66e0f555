/*
 * Starts the game against a StandInServer and records what it reports back, so pay tests can drive
 * a purchase end to end. The static Constants are aimed at the server in startServer, before
 * startGame builds GameActivity. installBilling should come first when a test needs the store's
 * billing service, because it registers what the app's lookup and bind will find. Native pay
 * results are caught as (provider, result) pairs in payFinished, and waitFor steps the main looper
 * until a test's condition holds. Teardown destroys every pay instance in CYBetPayUtil's static
 * map before it stops the server.
 */
package com.zenlanor.gamecenter.pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.a.a.a.BillingServiceStandIn;
import com.cybelix.game.android.zhajinhua.GameActivity;
import com.cybelix.game.client.payment.PaymentJavaExports;
import com.zenlanor.cyanalytics.tracker.AnalyticsTestKit;
import com.zenlanor.gamecenter.paymethodinterface.ICYBetPay;
import com.zenlanor.gamecenter.sdk.constant.Constants;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.OrderService;
import standin.StandInServer;

/** The game started against the stand-in server (order service settings), with the native pay results recorded. */
public abstract class PayTestBase {
	/** The billing stand-in, noting what the app asks of it; it still answers as the stand-in does. */
	public static class RecordingBilling extends BillingServiceStandIn {
		/**
		 * Set once isBillingSupported is called. Volatile, like sku and payload, because the test
		 * thread reads these fields while the app may write them from another thread.
		 */
		public volatile boolean setUp;
		public volatile String sku, payload;
		/**
		 * Purchase types queried and purchase tokens consumed, in call order. They are
		 * copy-on-write lists so the test can read them while the app is adding to them.
		 */
		public final List<String> queries = new CopyOnWriteArrayList<>(), consumed = new CopyOnWriteArrayList<>();

		/**
		 * Each override notes the request and then defers to BillingServiceStandIn, so the answers
		 * are the same as without recording.
		 */
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			setUp = true;
			return super.isBillingSupported(apiVersion, packageName, type);
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			this.sku = sku;
			this.payload = payload;
			return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			queries.add(type);
			return super.getPurchases(apiVersion, packageName, type, continuationToken);
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			consumed.add(purchaseToken);
			return super.consumePurchase(apiVersion, packageName, purchaseToken);
		}
	}

	/**
	 * Assigned in startServer and stopped in stopPayModule.
	 */
	protected StandInServer server;
	protected GameActivity activity;
	/** (provider, result) of each native onPayFinished. */
	protected final List<int[]> payFinished = new CopyOnWriteArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = AnalyticsTestKit.start(RuntimeEnvironment.getApplication());
		// Constants are static, so they must point at this test's server before the game starts,
		// or requests would go elsewhere.
		Constants.IP_ADDRESS = server.url();
		Constants.BET_ORDER_URL = server.url() + "/order/create";
		Constants.PUBLIC_KEY = OrderService.publicKey();
	}

	@After
	public void stopPayModule() throws Exception {
		// payInstanceMap is private and static, so reflection is the only way to reach the
		// instances. They outlive the test unless each one is destroyed here.
		Field f = CYBetPayUtil.class.getDeclaredField("payInstanceMap");
		f.setAccessible(true);
		for (ICYBetPay pay : ((Map<?, ICYBetPay>) f.get(null)).values()) {
			pay.onDestroy();
		}
		// The pay modules are destroyed before the server stops.
		server.stop();
	}

	/** The game starts (payment setup, SDK init, pay module) and native stores its token. */
	protected void startGame() throws Exception {
		// setup() takes the activity through its start-up, which is where payment setup, SDK init
		// and the pay module run.
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The view is built only for its queueEvent override. Every queued event passes through
		// it, and the ones that carry onPayFinished arguments are recorded first.
		new Cocos2dxGLSurfaceView(activity) {
			@Override
			public void queueEvent(Runnable event) {
				try {
					// Events that lack the named fields throw a ReflectiveOperationException and
					// are only passed through. So payFinished holds pay results alone, each as
					// {providerId, resultCode}.
					payFinished.add(new int[] {argument(event, "val$providerId"), argument(event, "val$resultCode")});
				} catch (ReflectiveOperationException notPayFinished) {
				}
				// The event is always queued as normal, whether or not it was recorded.
				super.queueEvent(event);
			}
		};
		// Puts a token pair in place, as native code would after sign-in.
		PaymentJavaExports.writeTokenToFile("token-1", "refresh-1");
	}

	/** An argument of onPayFinished as the queued event (inside onPayFinishedSafe's runnable) holds it. */
	private static int argument(Object event, String name) throws ReflectiveOperationException {
		// The queued runnable keeps its enclosing onPayFinishedSafe object in "this$0". That
		// object in turn holds the captured arguments under "val$" names.
		Field outer = event.getClass().getDeclaredField("this$0");
		outer.setAccessible(true);
		Object safe = outer.get(event);
		Field f = safe.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(safe);
	}

	/** Puts the billing stand-in where the store's billing service is looked up and bound. */
	protected static RecordingBilling installBilling() {
		return installBilling(new RecordingBilling());
	}

	/** The same with a test's own billing (a test may make it answer paid). */
	protected static RecordingBilling installBilling(RecordingBilling billing) {
		// The intent must match the app's bind request in action and package, so both the lookup
		// and the bind resolve to this registration.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "InAppBillingService";
		// The resolve info makes the service lookup find a billing service.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
		// Makes bindService hand back this object as the service, so every billing call the app
		// makes reaches RecordingBilling.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		return billing;
	}

	/** Runs the main looper (its clock in 10 ms steps) until the condition holds, 6 s at most. */
	protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 300 rounds advance the looper clock by 10 ms each, 3 s in total. The real sleeps add up
		// to 6 s, giving other threads time to post their work.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return true;
			}
			// A real sleep rather than more idling, because replies from the server arrive on
			// other threads.
			Thread.sleep(20);
		}
		return false;
	}
}
