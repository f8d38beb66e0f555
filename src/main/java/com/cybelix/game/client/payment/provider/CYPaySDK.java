/*
 * Runs one purchase through the CYBet payment SDK and reports failures to the native payment
 * layer. onSDKPayment builds a fresh helper for each call. doSdkPay stores the activity and item
 * on that helper, takes the access token from CYLogin, logs a tracking event, and passes an order
 * plus the helper's callback to CYBetController. The error callback reads the stored activity, so
 * it relies on doSdkPay having set it first. Activity results are forwarded statically to the
 * controller.
 */
package com.cybelix.game.client.payment.provider;

import android.app.Activity;
import android.content.Intent;

import com.lorviren.wrapper.BelugaTracker;
import com.zenlanor.gamecenter.pay.CYBetPayType;
import com.zenlanor.gamecenter.sdk.CYBetController;
import com.zenlanor.gamecenter.sdk.callback.CYBetPayCallback;
import com.zenlanor.gamecenter.sdk.order.CYBetOrderInfo;
import com.zenlanor.gamecenter.sdk.order.CYBetPaymentErrorCode;
import com.zenlanor.gamecenter.sdk.order.CYBetPaymentResultInfo;
import com.zenlanor.gamecenter.sdk.ui.ToastMaster;
import com.cybelix.game.android.app.PaymentSetting;
import com.cybelix.game.client.payment.BuyInfo;
import com.cybelix.game.client.payment.PaymentNativeExports;
import com.cybelix.game.client.payment.login.CYLogin;

public class CYPaySDK{

	Activity context;
	private String accessToken;
	private BuyInfo buyItem;

	public static void onSDKPayment(Activity activity, int provider, BuyInfo info) {
		CYPaySDK payHelper = new CYPaySDK();
		payHelper.doSdkPay(activity, info);
	}

	private void doSdkPay(Activity context, BuyInfo info) {
		this.context = context;
		this.buyItem = info;
		accessToken = CYLogin.getInstance().getAccessToken();
		BelugaTracker.trackEvent("payment", "payment_get_orderid", info.getOrderId(), 1000);
		// The order is built with a fixed country "IN" and currency "USD"; the order id, name,
		// price and user come from the BuyInfo.
		CYBetOrderInfo orderInfo = new CYBetOrderInfo(buyItem.getOrderId(), buyItem.getProductName(), "IN", "USD",
				buyItem.getProductPrice(), buyItem.getUserId());
		orderInfo.setProductID(buyItem.getProductId());
		CYBetController.startPayProcess(context, cyBetPayCallback, CYLogin.appKey, accessToken, orderInfo,
				CYBetPayType.PAY_TPYE_GOOGLE_INAPP);
	}

	CYBetPayCallback cyBetPayCallback = new CYBetPayCallback() {
		public void onPaymentSuccess(CYBetPaymentResultInfo cyBetPaymentResultInfo) {
		}

		public void onPaymentError(CYBetPaymentErrorCode cyBetPaymentErrorCode) {
			// A toast of 4000 is shown only when the error code carries a tag.
			if (cyBetPaymentErrorCode.getTag() != null) {
				ToastMaster.makeText(context, cyBetPaymentErrorCode.getTag().toString(), 4000);
			}
			// Every error, with or without a tag, reports status 1 for the provider looked up as
			// "PayOrder_CYPay", then logs the result event.
			PaymentNativeExports.onPayFinishedSafe(PaymentSetting.getSharedInstance().getProviderByName("PayOrder_CYPay"), 1);
			BelugaTracker.trackEvent("payment", "payment_result", "cypay", 1001);
		}
	};

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		CYBetController.onActivityResult(requestCode, resultCode, data);
	}
}
