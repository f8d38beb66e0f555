/*
 * Tests payment from the native entry PaymentJavaExports.payByProvider, and from
 * CYBetController.startPayProcess, through the order service to Google in-app billing, CYPay and
 * recharge codes. activity, installBilling, startGame, waitFor and payFinished come from
 * PayTestBase. Each payFinished entry is expected to hold the provider passed in and a status,
 * where 1 means failed. Most tests expect the pay to end unpaid. One test has billing return a buy
 * intent, feeds back purchase data signed by OrderService, and expects the SDK caller to be told
 * of success with the order service's order id.
 */
package com.zenlanor.gamecenter.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.cybelix.game.client.payment.BuyInfo;
import com.cybelix.game.client.payment.PaymentJavaExports;
import com.cybelix.game.client.payment.login.CYLogin;
import com.cybelix.game.client.payment.provider.CYPaySDK;
import com.cypay.paysdk.CYPayActivity;
import com.zenlanor.gamecenter.sdk.CYBetController;
import com.zenlanor.gamecenter.sdk.callback.CYBetPayCallback;
import com.zenlanor.gamecenter.sdk.order.CYBetOrderInfo;
import com.zenlanor.gamecenter.sdk.order.CYBetPaymentErrorCode;
import com.zenlanor.gamecenter.sdk.order.CYBetPaymentResultInfo;

import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.OrderService;

/** Pay from the native entry through the order service to the billing channels; all end unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends PayTestBase {

	@Test
	public void googlePurchaseOfAVerifiedOrderEndsUnpaid() throws Exception {
		RecordingBilling billing = installBilling();
		startGame();
		// Billing setup finishes asynchronously, so the pay starts only once the recording billing
		// reports that it is set up.
		assertTrue("billing set up", waitFor(() -> billing.setUp));

		// Provider 1 is the one that reaches the billing service here, as the recorded sku shows.
		PaymentJavaExports.payByProvider(1, new BuyInfo("game-order-7", 42, "gold_100", "100 Gold", 0.99, "1001"));

		assertTrue(waitFor(() -> !payFinished.isEmpty()));
		assertEquals("gold_100", billing.sku);
		// The payload given to billing is the order id issued by the order service, starting with
		// SN, and not game-order-7.
		assertTrue("payload is the order service's order", billing.payload.startsWith("SN"));
		assertEquals(1, payFinished.get(0)[0]);
		assertEquals("failed", 1, payFinished.get(0)[1]);
	}

	/** The test's own billing answers paid: the purchase of the launched product is reported to the SDK caller as paid. */
	@Test
	public void googlePurchaseThatTheStoreConfirmsIsReportedPaid() throws Exception {
		RecordingBilling billing = installBilling(new RecordingBilling() {
			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				super.getBuyIntent(apiVersion, packageName, sku, type, payload);
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 0);
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), 0));
				return answer;
			}
		});
		startGame();
		// Both the store key and the billing setup arrive after startGame without blocking it, so
		// the test waits for both before paying.
		assertTrue("store key kept", waitFor(() -> PublicKeyPreference.hasPublicKey(RuntimeEnvironment.getApplication())));
		assertTrue("billing set up", waitFor(() -> billing.setUp));
		// A CopyOnWriteArrayList, because the callback may run on a thread other than the one
		// polling in waitFor.
		final List<CYBetPaymentResultInfo> paid = new CopyOnWriteArrayList<>();
		CYBetOrderInfo order = new CYBetOrderInfo("game-order-12", "100 Gold", "IN", "USD", 0.99, "1001");
		order.setProductID("gold_100");
		CYBetController.startPayProcess(activity, new CYBetPayCallback() {
			public void onPaymentSuccess(CYBetPaymentResultInfo info) {
				paid.add(info);
			}

			public void onPaymentError(CYBetPaymentErrorCode error) {
				throw new AssertionError(error);
			}
		}, CYLogin.appKey, "token-1", order, CYBetPayType.PAY_TPYE_GOOGLE_INAPP);
		// The buy PendingIntent is launched for a result; its request code is needed to route the
		// purchase result back.
		assertTrue(waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null));

		// developerPayload must equal the payload billing received, and the data is signed with
		// OrderService.storeSign; the test expects this purchase to be reported paid.
		String data = "{\"orderId\":\"GPA.12\",\"productId\":\"gold_100\",\"purchaseTime\":1,\"purchaseState\":0,"
				+ "\"developerPayload\":\"" + billing.payload + "\",\"purchaseToken\":\"token-12\"}";
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
				new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
						.putExtra("INAPP_DATA_SIGNATURE", OrderService.storeSign(data)));
		assertTrue(waitFor(() -> !paid.isEmpty()));
		// The SDK caller receives the order service's order id, not game-order-12.
		assertEquals(billing.payload, paid.get(0).getOrderID());
	}

	@Test
	public void withoutABillingServiceThePayEndsUnpaid() throws Exception {
		// There is no installBilling here, so no billing service is available to the pay.
		startGame();

		PaymentJavaExports.payByProvider(1, new BuyInfo("game-order-8", 42, "gold_100", "100 Gold", 0.99, "1001"));

		assertTrue(waitFor(() -> !payFinished.isEmpty()));
		assertEquals("failed", 1, payFinished.get(0)[1]);
	}

	/** The CYPay and recharge-code channels, which only the SDK call names; their end reaches native as CYPaySDK reports it. */
	@Test
	public void cyPayAndRechargeCodeChannelsEndUnpaid() throws Exception {
		startGame();
		// context and cyBetPayCallback are private. Reflection sets the host activity and reads
		// the callback that reports to native, so the test callback can forward each error to it.
		CYPaySDK sdk = new CYPaySDK();
		Field host = CYPaySDK.class.getDeclaredField("context");
		host.setAccessible(true);
		host.set(sdk, activity);
		Field reporter = CYPaySDK.class.getDeclaredField("cyBetPayCallback");
		reporter.setAccessible(true);
		final CYBetPayCallback toNative = (CYBetPayCallback) reporter.get(sdk);
		final List<CYBetPaymentErrorCode> errors = new CopyOnWriteArrayList<>();
		CYBetPayCallback callback = new CYBetPayCallback() {
			public void onPaymentSuccess(CYBetPaymentResultInfo info) {
				throw new AssertionError("paid");
			}

			public void onPaymentError(CYBetPaymentErrorCode error) {
				errors.add(error);
				toNative.onPaymentError(error);
			}
		};
		// the order is placed in the afternoon of the device's time zone; its time keeps the 24-hour hour
		CYBetOrderInfo order = new CYBetOrderInfo("game-order-9", "100 Gold", "IN", "USD", 0.99, "1001");
		// TimeZone.setDefault changes the zone for the whole JVM, so the old one is restored in
		// finally.
		TimeZone zone = TimeZone.getDefault();
		ShadowActivity.IntentForResult[] payScreen = new ShadowActivity.IntentForResult[1];
		try {
			// An offset of (15 - h) hours from the current UTC hour h puts local time at 15:xx. At
			// 09:00 UTC the offset is +6 hours, and at 20:00 UTC it is -5 hours; both give 15:00.
			// Crossing into the next hour still gives 16, which passes the later check.
			TimeZone.setDefault(new SimpleTimeZone((15 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) * 3600000, "afternoon"));
			CYBetController.startPayProcess(activity, callback, CYLogin.appKey, "token-1", order, CYBetPayType.PAY_TPYE_CYPAY);
			// A one-slot array lets the lambda keep the intent it found, since a lambda cannot
			// assign a local variable.
			assertTrue(waitFor(() -> (payScreen[0] = shadowOf(activity).getNextStartedActivityForResult()) != null));
		} finally {
			TimeZone.setDefault(zone);
		}
		// Characters 11 and 12 of the order time are read as the hour. A value of 13 or more
		// proves the 24-hour form, where a 12-hour clock would give 03.
		assertTrue(order.getOrderTimeString(), Integer.parseInt(order.getOrderTimeString().substring(11, 13)) >= 13);
		assertEquals(CYPayActivity.class.getName(), payScreen[0].intent.getComponent().getClassName());
		// The pay screen is built from the launched intent and set up; its result code and intent
		// are read as it left them.
		CYPayActivity screen = Robolectric.buildActivity(CYPayActivity.class, payScreen[0].intent).setup().get();
		// the result comes back to the game's activity, which routes it by its request code
		shadowOf(activity).receiveResult(payScreen[0].intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// CYPay is expected to end with PAYMENT_FAILED. The forwarding callback passes that on to
		// native, which yields a failed payFinished entry.
		assertEquals(CYBetPaymentErrorCode.PAYMENT_FAILED, errors.get(0));
		assertTrue(waitFor(() -> !payFinished.isEmpty()));
		assertEquals("failed", 1, payFinished.get(0)[1]);

		// The recharge-code channel reuses the same callback, and its result is expected as the
		// second error, USER_CANCELED.
		CYBetController.startPayProcess(activity, callback, CYLogin.appKey, "token-1",
				new CYBetOrderInfo("game-order-10", "100 Gold", "IN", "USD", 0.99, "1001"), CYBetPayType.CYBET_RECHARGE_CODE);
		assertTrue(waitFor(() -> errors.size() == 2));
		assertEquals(CYBetPaymentErrorCode.USER_CANCELED, errors.get(1));
	}
}
