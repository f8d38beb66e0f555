/*
 * Keeps one pay handler per available pay type in a static map and routes payments to them. init
 * checks which pay libraries can be loaded, then creates and initialises a handler for each. init
 * must run before startPay. startPay looks up the handler for the requested type, records it as
 * currentPayInstance and starts it. Activity results and onDestroy go only to that current
 * handler.
 */
package com.zenlanor.gamecenter.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenlanor.gamecenter.paymethodinterface.ICYBetPay;
import com.zenlanor.gamecenter.paytype.CYBetPay_CYPay;
import com.zenlanor.gamecenter.paytype.CYBetPay_CYRechargeCode;
import com.zenlanor.gamecenter.paytype.CYBetPay_GoogleInAppPay;
import com.zenlanor.gamecenter.sdk.callback.CYBetPayCallback;
import com.zenlanor.gamecenter.sdk.order.CYBetOrderInfo;
import com.zenlanor.gamecenter.sdk.order.CYBetPaymentErrorCode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CYBetPayUtil {

	/**
	 * Filled only by init. Both CYPay variants share the entry keyed by PAY_TPYE_CYPAY.
	 */
	private static HashMap<CYBetPayType, ICYBetPay> payInstanceMap = new HashMap<CYBetPayType, ICYBetPay>();

	/**
	 * 当前正在使用的支付Instance
	 */
	public static ICYBetPay currentPayInstance;

	/**
	 * 启动支付
	 * 
	 * @param context
	 * @param orderInfo
	 * @param cyBetOrderCallback
	 * @param paytype
	 */
	public static void startPay(Context context, CYBetOrderInfo orderInfo, CYBetPayCallback cyBetOrderCallback, CYBetPayType paytype) {

		// A null type becomes PAY_TPYE_AUTO, which reaches default and reports LOCAL_CONFIG_ERROR.
		// The caller must therefore resolve AUTO to a concrete type first.
		if (paytype == null) {
			paytype = CYBetPayType.PAY_TPYE_AUTO;
		}

		switch (paytype) {
		case PAY_TPYE_CYPAY:
		case PAY_TPYE_CYPAY_SMS:
			// If init never stored this type, get returns null and the next call throws.
			// CYBetOrderManager reports that as LOCAL_CONFIG_ERROR.
			currentPayInstance = payInstanceMap.get(CYBetPayType.PAY_TPYE_CYPAY);
			((CYBetPay_CYPay) currentPayInstance).setPayType(paytype);
			currentPayInstance.startPay(orderInfo, cyBetOrderCallback);
			break;
		case PAY_TPYE_GOOGLE_INAPP:
			currentPayInstance = payInstanceMap.get(paytype);
			currentPayInstance.startPay(orderInfo, cyBetOrderCallback);
			break;
		case CYBET_RECHARGE_CODE:
			currentPayInstance = payInstanceMap.get(paytype);
			currentPayInstance.startPay(orderInfo, cyBetOrderCallback);
			break;

		default:
			cyBetOrderCallback.onPaymentError(CYBetPaymentErrorCode.LOCAL_CONFIG_ERROR);
			break;

		}
	}

	/**
	 * 处理下级页面的回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Before any payment has started there is no handler, so the result is left unhandled.
		if (currentPayInstance != null) {
			return currentPayInstance.onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	/**
	 * 返回当前版本Jar包支持的所有支付方式
	 */
	public static Map<CYBetPayType, String> getUsefulPayTypes() {
		// A fresh HashMap is built on each call, so key order does not follow the enum's
		// declaration order. Callers use only the keys; the values are informational.
		Map<CYBetPayType, String> payTypes = new HashMap<CYBetPayType, String>();
		try {
			Class.forName("com.cypay.paysdk.CYPay");
			payTypes.put(CYBetPayType.PAY_TPYE_CYPAY, "com.cypay.paysdk.CYPay");
			Log.e("getUsefulPayTypes", "com.cypay.paysdk.CYPay");
		} catch (Exception ex) {
		}
		try {

			// The Google in-app type is offered only when the class named here can be loaded.
			Class.forName("com.a.a.a.a");
			payTypes.put(CYBetPayType.PAY_TPYE_GOOGLE_INAPP, "com.android.vending.billing");
			Log.e("getUsefulPayTypes", "com.a.a.a.a");
		} catch (Exception ex) {
		}
		try {
			Class.forName("com.zenlanor.coderecharge.main.CodeRechageMain");
			payTypes.put(CYBetPayType.CYBET_RECHARGE_CODE, "com.zenlanor.coderecharge.main.CodeRechageMain");
			Log.e("getUsefulPayTypes", "com.zenlanor.coderecharge.main.CodeRechageMain");
		} catch (Exception ex) {
		}
		return payTypes;
	}

	public static void onDestroy() {
		if (currentPayInstance != null) {
			// An error from the handler's cleanup is logged and swallowed, so destroy always
			// completes.
			try {
				currentPayInstance.onDestroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void init(Activity activity, String appid) {
		// Handlers are created only for loadable libraries. getUsefulPayTypes returns only the
		// three types handled below, so the default branch is not reached. Calling init again
		// replaces each entry with a new handler.
		Set<CYBetPayType> set = CYBetPayUtil.getUsefulPayTypes().keySet();
		Iterator<CYBetPayType> iterator = set.iterator();
		while (iterator.hasNext()) {
			ICYBetPay payInstance = null;
			CYBetPayType type = iterator.next();
			switch (type) {
			case PAY_TPYE_CYPAY:
				payInstance = new CYBetPay_CYPay(activity);
				break;
			case PAY_TPYE_GOOGLE_INAPP:
				payInstance = new CYBetPay_GoogleInAppPay();
				break;
			case CYBET_RECHARGE_CODE:
				payInstance = new CYBetPay_CYRechargeCode(activity, appid);
				break;
			default:
				break;
			}
			payInstance.init(activity, appid);
			payInstanceMap.put(type, payInstance);
		}
	}
}
