/*
 * `PayTestBase` installs `RecordingBilling` and starts the game, and `deliveryThread` reaches the
 * thread the SDK started, so each test drives the live delivery thread rather than a new one. The
 * first test checks that the store key from `OrderService` is kept, and that a wake-up queries
 * owned items at once and consumes nothing. The second feeds one purchase whose signature does not
 * match its data and one that does, and expects only the matching one consumed.
 */
package com.zenlanor.gamecenter.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybelix.game.client.payment.BuyInfo;
import com.cybelix.game.client.payment.PaymentJavaExports;
import com.zenlanor.gamecenter.googleinapp.utils.Purchase;
import com.zenlanor.gamecenter.googleinapp.utils.SkuDetails;
import com.zenlanor.gamecenter.pay.PayTestBase;
import com.zenlanor.gamecenter.pay.PublicKeyPreference;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OrderService;

/** The delivery thread that the pay module starts with the SDK. */
@RunWith(RobolectricTestRunner.class)
public class NotifyThreadTest extends PayTestBase {

	/**
	 * The field is static, so `get(null)` reads it, and its `notifyThread` is returned. Call this
	 * only after `startGame`; a still-null field makes the cast's dereference throw
	 * `NullPointerException`.
	 */
	private static NotifyThread deliveryThread() throws Exception {
		Field f = NotifyThread.class.getDeclaredField("sThread");
		f.setAccessible(true);
		return ((NotifyStaticThread) f.get(null)).notifyThread;
	}

	@Test
	public void takesTheStoreKeyFromTheOrderServiceAndFindsNothingToDeliver() throws Exception {
		RecordingBilling billing = installBilling();
		startGame();
		assertTrue("billing set up", waitFor(() -> billing.setUp));
		// The key is saved in the background, so `hasPublicKey` is polled first and only then is
		// the stored value compared.
		assertTrue("store key kept", waitFor(() -> PublicKeyPreference.hasPublicKey(RuntimeEnvironment.getApplication())));
		assertEquals(OrderService.storePublicKey(), PublicKeyPreference.getPublicKey(RuntimeEnvironment.getApplication()));

		// Taken just before the wake-up. The query must follow within 3 s, under the 5 s pause,
		// which proves `notifyOrderInfo` woke the thread rather than the pause running out.
		long woken = System.nanoTime();
		deliveryThread().notifyOrderInfo();

		assertTrue("owned items queried", waitFor(() -> !billing.queries.isEmpty()));
		assertTrue("at once, not after the 5 s pause", System.nanoTime() - woken < 3_000_000_000L);
		assertTrue("nothing consumed", billing.consumed.isEmpty());
	}

	@Test
	public void aPurchaseIsConsumedOnlyWhenTheOrderServiceAcceptsIt() throws Exception {
		RecordingBilling billing = installBilling();
		startGame();
		assertTrue(waitFor(() -> billing.setUp));
		// Placing the order fills `billing.payload`, which is read only after `payFinished` and
		// copied into the purchase data below.
		PaymentJavaExports.payByProvider(1, new BuyInfo("game-order-11", 42, "gold_100", "100 Gold", 0.99, "1001"));
		assertTrue("order placed", waitFor(() -> !payFinished.isEmpty()));
		String data = "{\"orderId\":\"GPA.11\",\"productId\":\"gold_100\",\"purchaseTime\":1,\"purchaseState\":0,"
				+ "\"developerPayload\":\"" + billing.payload + "\",\"purchaseToken\":\"%s\"}";
		// The two purchases differ only in their token. The forged one carries the signature made
		// for the paid data, so its signature does not match its own JSON.
		String forged = String.format(data, "token-forged"), paid = String.format(data, "token-11");
		SkuDetails gold = new SkuDetails("{\"productId\":\"gold_100\",\"price_amount_micros\":990000}");

		// The forged purchase goes first. Had it been accepted, `token-forged` would stand before
		// `token-11` and the list string would differ.
		deliveryThread().processPurchase(new Purchase("inapp", forged, OrderService.storeSign(paid)), gold);
		deliveryThread().processPurchase(new Purchase("inapp", paid, OrderService.storeSign(paid)), gold);

		assertTrue(waitFor(() -> !billing.consumed.isEmpty()));
		// Comparing the whole list proves exactly one consume, of `token-11`.
		assertEquals("[token-11]", billing.consumed.toString());
	}
}
