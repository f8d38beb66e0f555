/*
 * Reports the outcome of a payment: a result info object on success, or an error code object on
 * failure.
 */
package com.zenlanor.gamecenter.sdk.callback;

import com.zenlanor.gamecenter.sdk.order.CYBetPaymentErrorCode;
import com.zenlanor.gamecenter.sdk.order.CYBetPaymentResultInfo;

/**
 * 支付回调
 */
public interface CYBetPayCallback {

	void onPaymentSuccess(CYBetPaymentResultInfo info);

	void onPaymentError(CYBetPaymentErrorCode error);
}
