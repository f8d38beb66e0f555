/*
 * Sends an order to the CodeRechageMain recharge-code module and turns its outcome into
 * CYBetPayCallback calls. The activity and client id are static, so each new instance replaces
 * them for all instances. On success the order's own amount, currency and id are reported with a
 * rate of 1.0. On error, the module's error type is mapped to an app error code whose tag carries
 * the type's name.
 */
package com.zenlanor.gamecenter.paytype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenlanor.coderecharge.main.CYBetCodeRechargeCallBack;
import com.zenlanor.coderecharge.main.CodeRechageMain;
import com.zenlanor.coderecharge.main.RechargeError;
import com.zenlanor.coderecharge.main.RechargeResult;
import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.paymethodinterface.ICYBetPay;
import com.zenlanor.gamecenter.rechargecode.bean.ResponseType;
import com.zenlanor.gamecenter.sdk.callback.CYBetPayCallback;
import com.zenlanor.gamecenter.sdk.order.CYBetOrderInfo;
import com.zenlanor.gamecenter.sdk.order.CYBetPaymentErrorCode;
import com.zenlanor.gamecenter.sdk.order.CYBetPaymentResultInfo;

public class CYBetPay_CYRechargeCode implements ICYBetPay {
	/**
	 * Both static fields are overwritten by each constructor call, and startPay uses whichever
	 * values were set last.
	 */
	private static String sClientID;
	private static Activity sActivity = null;

	/**
	 * 
	 * @param activity
	 *            must the activity context
	 */
	public CYBetPay_CYRechargeCode(Activity activity, String clientId) {
		sActivity = activity;
		sClientID = clientId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zenlanor.gamecenter.paymethodinterface.ICYBetPay#startPay(com.zenlanor.gamecenter.sdk.order.CYBetOrderInfo,
	 * com.zenlanor.gamecenter.sdk.callback.CYBetPayCallback)
	 */
	@Override
	public void startPay(final CYBetOrderInfo info, final CYBetPayCallback callback) {
		// Falls back to 0 when the id does not parse: "12345" gives 12345, while "abc" or null
		// gives 0.
		long userId = 0;
		try {
			userId = Long.parseLong(info.getUserIdString());
		} catch (Exception e) {
		}
		CodeRechageMain.pay(sActivity, sClientID, info.getOrderId(), userId, new CYBetCodeRechargeCallBack() {

			@Override
			public void onSuccess(RechargeResult result) {
				CYLog.e("CodeRechageMain", "onSuccess");
				// No data is read from RechargeResult; the amount, currency and order id come from
				// the order itself, with a fixed rate of 1.0.
				CYBetPaymentResultInfo resultInfo = new CYBetPaymentResultInfo(info, info.getAmount(),
						info.getCurrency(), 1.0, info.getOrderId());
				callback.onPaymentSuccess(resultInfo);
			}

			@Override
			public void onError(RechargeError error) {
				CYLog.e("CodeRechageMain", "onError");
				CYBetPaymentErrorCode errorCode = CYBetPaymentErrorCode.PAYMENT_FAILED;
				// Several types share one code: SERVER_ERROR and NETWORK_ERROR both give
				// CONNECTION_ERROR, and any unlisted type gives PRE_PLACE_ORDER_FAILED.
				switch (error.getErrorType()) {
					case INVALID_PARAM:
						errorCode = CYBetPaymentErrorCode.PRE_PLACE_ORDER_FAILED;
						break;
					case SERVER_ERROR:
					case NETWORK_ERROR:
						errorCode = CYBetPaymentErrorCode.CONNECTION_ERROR;
						break;
					case INVALID_APPKEY:
						errorCode = CYBetPaymentErrorCode.PAYMENT_SERVER_ERROR;
						break;
					case INVALID_CARD:
						errorCode = CYBetPaymentErrorCode.PAYMENT_FAILED;
						break;
					case EXPIRE_CARD:
						errorCode = CYBetPaymentErrorCode.PAYMENT_FAILED;
						break;
					case UNAVAILABLE_CARD:
						errorCode = CYBetPaymentErrorCode.PRE_PLACE_ORDER_FAILED;
						break;
					case ERROR_ORDERID:
						errorCode = CYBetPaymentErrorCode.PAYMENT_FAILED;
						break;
					case USER_CANCELLED:
						errorCode = CYBetPaymentErrorCode.USER_CANCELED;
						break;
					default:
						errorCode = CYBetPaymentErrorCode.PRE_PLACE_ORDER_FAILED;
				}
				// The tag keeps the original type name, such as "EXPIRE_CARD", so callers can tell
				// apart the cases that share a code like PAYMENT_FAILED.
				errorCode.setTag(error.getErrorType().name());
				callback.onPaymentError(errorCode);
			}

		});
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded whatever its request code, and false is returned for every
		// request.
		CodeRechageMain.onActivityResult(requestCode, resultCode, data);
		return false;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void init(Context context, String appid) {

	}
}
