/*
 * Places one payment order and drives it through payment. The constructor checks and stores the
 * order data. startBetOrder either lets the user pick a pay type or calls getOrder directly, and
 * getOrder posts a signed request to the order server. The listener built in initListeners checks
 * the RSA signature on the returned secret, decrypts the secret into the order info and calls
 * onOrderSuccess. onOrderSuccess hands the order to CYBetPayUtil with a wrapping callback that
 * forwards the result to the caller and logs a payResultEvent. CYBetPayUtil.init, reached through
 * the static init here, must run before any payment so that handlers exist.
 */
package com.zenlanor.gamecenter.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.cyanalytics.tracker.CYAnalyticsTracker;
import com.zenlanor.gamecenter.sdk.CYBetAutoLoginUtil;
import com.zenlanor.gamecenter.sdk.callback.CYBetPayCallback;
import com.zenlanor.gamecenter.sdk.codecutil.RSACoder;
import com.zenlanor.gamecenter.sdk.constant.Constants;
import com.zenlanor.gamecenter.sdk.http.SdkHttpTask;
import com.zenlanor.gamecenter.sdk.model.SdkHttpListener;
import com.zenlanor.gamecenter.sdk.model.bean.CYBetHttpResponse;
import com.zenlanor.gamecenter.sdk.order.CYBetOrderInfo;
import com.zenlanor.gamecenter.sdk.order.CYBetPaymentErrorCode;
import com.zenlanor.gamecenter.sdk.order.CYBetPaymentResultInfo;
import com.zenlanor.gamecenter.sdk.util.CyouUtil;
import com.zenlanor.gamecenter.sdk.util.MD5Converter;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CYBetOrderManager {

	private String mClientId;
	String mAppId;
	String mAppChannelId;
	String mAccessToken;

	String mProductId;
	String mTotalValue;
	/**
	 * The constructor replaces this default with the order's currency, so "USD" only remains when
	 * the constructor returns early.
	 */
	String mCurrency = "USD";
	CYBetOrderInfo mOrderInfo;

	SdkHttpListener mBetOrderListener;
	CYBetPayCallback mCYBetOrderCallback;
	SdkHttpListener mGameServerOrderListener;

	/**
	 * 存储该次下单支付方式
	 */
	CYBetPayType mCYBetPayType;
	/**
	 * 存储CYBet服务器该次订单的id
	 */
	String mBetOrderId;
	CYAnalyticsTracker mTracker;

	/** 上下文 */
	Context mContext;

	public CYBetOrderManager(Context context, CYBetPayCallback cyBetOrderCallback, String appChannelId, String accessToken, CYBetOrderInfo orderInfo, String appId, String clientId, CYBetPayType paytype) {
		// Any missing required argument reports PRE_PLACE_ORDER_FAILED when a callback exists and
		// leaves every field null. A later startBetOrder then returns at once. clientId and
		// paytype are not checked here.
		if (context == null || cyBetOrderCallback == null || appChannelId == null || accessToken == null || orderInfo == null || appId == null) {
			if (cyBetOrderCallback != null) {
				cyBetOrderCallback.onPaymentError(CYBetPaymentErrorCode.PRE_PLACE_ORDER_FAILED);
			}
			return;
		}
		this.mContext = context;
		this.mCYBetOrderCallback = cyBetOrderCallback;
		this.mAppChannelId = appChannelId;
		this.mAccessToken = accessToken;
		this.mOrderInfo = orderInfo;

		this.mProductId = orderInfo.getProductID();
		this.mTotalValue = String.valueOf(orderInfo.getAmount());
		this.mCurrency = orderInfo.getCurrency();
		this.mClientId = clientId;
		mAppId = appId;
		mCYBetPayType = paytype;

		// mAppChannelId must be a decimal integer string, or Integer.parseInt throws out of the
		// constructor.
		mTracker = CYAnalyticsTracker.getInstance(mContext, mClientId, Integer.parseInt(mAppChannelId));
		initListeners();
	}

	public void startBetOrder() {
		// True only when the constructor returned early, so a bad setup never reaches the network.
		if (mCYBetOrderCallback == null) {
			return;
		}
		// Only PAY_TPYE_AUTO asks the user. Every other type is sent to the server as given.
		switch (this.mCYBetPayType) {
		case PAY_TPYE_AUTO:
			alertSelectDialog();
			break;
		default:
			getOrder(mCYBetPayType);
			break;
		}

	}

	/**
	 * 弹出用户选项框
	 */
	private void alertSelectDialog() {
		Map<CYBetPayType, String> usefulPay = CYBetPayUtil.getUsefulPayTypes();
		final Set<CYBetPayType> set = usefulPay.keySet();
		// With no pay library available the result is LOCAL_CONFIG_ERROR. With exactly one, the
		// dialog is skipped and that type is used.
		if (set.size() <= 0) {
			mCYBetOrderCallback.onPaymentError(CYBetPaymentErrorCode.LOCAL_CONFIG_ERROR);
			return;
		} else if (set.size() == 1) {
			getOrder((CYBetPayType) (set.toArray())[0]);
			return;
		}

		// The rows follow the set's iteration order, and onClick maps the tapped index back
		// through the same unchanged set. For example, if the set iterates [PAY_TPYE_CYPAY,
		// PAY_TPYE_GOOGLE_INAPP], tapping row 1 selects PAY_TPYE_GOOGLE_INAPP.
		List<String> data = new ArrayList<String>();
		for (CYBetPayType type : set) {
			data.add(type.getName());
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.select_dialog_item, data);

		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setCancelable(true).setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mCYBetPayType = (CYBetPayType) set.toArray()[which];
				getOrder(mCYBetPayType);
				dialog.dismiss();
			}
		});
		// Cancel fires only on back or an outside tap, because picking a row calls dismiss
		// instead. Cancelling therefore reports USER_CANCELED, while choosing a row does not.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						mCYBetOrderCallback.onPaymentError(CYBetPaymentErrorCode.USER_CANCELED);
					}
				});

			}
		});
		// The dialog is shown through the main looper, so this method may be called from a non-UI
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				builder.create().show();
			}
		});
	}

	private void initListeners() {
		mBetOrderListener = new SdkHttpListener() {
			@Override
			public void onResponse(CYBetHttpResponse cyHttpResponse) {
				CYLog.e("CYBetOrderManager", "onResponse" + cyHttpResponse);
				// A null response skips the try and ends in onOrderFailed, which reports
				// CONNECTION_ERROR.
				if (cyHttpResponse != null) {
					try {
						JSONObject json = new JSONObject(cyHttpResponse.getResponse());
						String result = json.getString("result");
						if ("SUCCESS".equalsIgnoreCase(result)) {
							mBetOrderId = json.getString("orderSn");
							String descryptSecretString = json.getString("secret");
							String sign = json.getString("secretSign");

							// The base64 secret is checked against secretSign with the built-in
							// public key before decryption. A mismatch reports
							// PAYMENT_SERVER_ERROR and stops.
							byte[] bt = RSACoder.decryptBASE64(descryptSecretString);
							if (!RSACoder.verify(bt, Constants.PUBLIC_KEY, sign)) {
								mCYBetOrderCallback.onPaymentError(CYBetPaymentErrorCode.PAYMENT_SERVER_ERROR);
								return;
							}
							byte[] decodedData = RSACoder.decryptByPublicKey(bt, Constants.PUBLIC_KEY);
							String output = new String(decodedData, "utf-8");

							mOrderInfo.setAppSecretString(output);
							// The server's orderSn replaces the caller's order id. From here on,
							// mOrderInfo.getOrderId() is the server order number, not the
							// appOrderId sent in getOrder.
							mOrderInfo.setOrderId(mBetOrderId);
							// 下单成功自己设置时间
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							// The order time is the device's local clock, formatted with the
							// default locale.
							String orderTime = sdf.format(new Date());
							mOrderInfo.setOrderTimeString(orderTime);
							onOrderSuccess(mBetOrderId);
							return;
						}
						{
							// Any result other than SUCCESS, in any letter case, is reported as a
							// server error.
							mCYBetOrderCallback.onPaymentError(CYBetPaymentErrorCode.PAYMENT_SERVER_ERROR);
							return;
						}
					} catch (Exception e) {
						// A missing key, malformed JSON or a decryption failure is logged and
						// falls through to onOrderFailed, so it surfaces as CONNECTION_ERROR
						// rather than a server error.
						e.printStackTrace();
					}
				}
				onOrderFailed();

			}

		};
	}

	final void getOrder(CYBetPayType paytype) {
		// The type is stored so that onOrderSuccess starts the same handler that was named in the
		// request.
		this.mCYBetPayType = paytype;
		// getName maps PAY_TPYE_CYPAY_SMS to "CYPAY", so both CYPay variants send the same
		// payChannel.
		String payChannel = paytype.getName();
		if (!CyouUtil.isNetworkAvailable(mContext)) {
			mCYBetOrderCallback.onPaymentError(CYBetPaymentErrorCode.CONNECTION_ERROR);
			return;
		}
		String url = Constants.BET_ORDER_URL;
		HashMap<String, String> map = new HashMap<String, String>();

		String appid = mAppId;
		// The CYPay types send the configured appId. Other types build one from the channel and
		// client id. For example, "Google_In_App" with client "123" gives
		// "Google_In_Appdirect_in_app123".
		if (paytype == CYBetPayType.PAY_TPYE_CYPAY || paytype == CYBetPayType.PAY_TPYE_CYPAY_SMS) {
			appid = mAppId;
		} else {
			appid = payChannel + "direct_in_app" + mClientId;
		}
		CYLog.e("appId", " " + appid);
		map.put("appKey", String.valueOf(mClientId));
		map.put("amount", mTotalValue);
		map.put("access_token", mAccessToken);
		map.put("appId", appid);
		map.put("appChannelId", String.valueOf(mAppChannelId));
		map.put("appOrderId", mOrderInfo.getOrderId());
		map.put("payChannel", payChannel);
		map.put("currency", mCurrency);

		// The sign is the MD5 of the values joined with no separators, in this fixed order:
		// clientId, amount, token, appid, channelId, orderId, payChannel, currency. Any change to
		// a posted value must be made here too, in the same position.
		String sign = MD5Converter.getMD5(new StringBuilder(String.valueOf(mClientId)).append(mTotalValue).append(mAccessToken).append(appid).append(mAppChannelId).append(mOrderInfo.getOrderId()).append(payChannel).append(mCurrency).toString());
		map.put("sign", sign);

		// The reply is handled by mBetOrderListener, built in initListeners.
		SdkHttpTask.doPost(url, map, this.mBetOrderListener);
	}

	final void onOrderSuccess(final String betOrderId) {
		// Wraps the caller's callback so that every payment result is also tracked as a
		// payResultEvent.
		final CYBetPayCallback cyouOrderCallback = new CYBetPayCallback() {
			@Override
			public void onPaymentSuccess(final CYBetPaymentResultInfo info) {
				// Success is posted to the main thread before tracking. Because Throwable is
				// caught, a tracking failure cannot change the result the caller already received.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						mCYBetOrderCallback.onPaymentSuccess(info);
					}
				});

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("uname", CYBetAutoLoginUtil.getLastLoginAccountName(mContext));
					jsonObject.put("orderId", info.getOrderID());
					jsonObject.put("channel", mAppChannelId);
					jsonObject.put("currency", info.getRealCurrency());
					// The success event records the amount and currency actually paid, taken from
					// the result rather than from the order.
					jsonObject.put("amount", String.valueOf(info.getRealAmount()));
					jsonObject.put("productName", String.valueOf(mOrderInfo.getProductName()));
					jsonObject.put("categoryType", mOrderInfo.getCategoryType());
					jsonObject.put("country", mOrderInfo.getCountry());

					jsonObject.put("result", "success");
					jsonObject.put("resultMsg", "success");

					mTracker.trackCustomEvent("payResultEvent", "-1", jsonObject.toString(), 1L);
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onPaymentError(final CYBetPaymentErrorCode error) {
				// Unlike success, errors reach the caller directly on whatever thread the handler
				// used.
				mCYBetOrderCallback.onPaymentError(error);
				try {

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("uname", CYBetAutoLoginUtil.getLastLoginAccountName(mContext));
					// No result info exists on error, so the event uses the server order id and
					// the requested amount and currency.
					jsonObject.put("orderId", betOrderId);
					jsonObject.put("channel", mAppChannelId);
					jsonObject.put("currency", String.valueOf(mOrderInfo.getCurrency()));
					jsonObject.put("amount", String.valueOf(mOrderInfo.getAmount()));
					jsonObject.put("productName", String.valueOf(mOrderInfo.getProductName()));
					jsonObject.put("categoryType", String.valueOf(mOrderInfo.getCategoryType()));
					jsonObject.put("country", mOrderInfo.getCountry());

					jsonObject.put("result", error.name());
					jsonObject.put("resultMsg", error.name());

					mTracker.trackCustomEvent("payResultEvent", "-1", jsonObject.toString(), 1L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		
		// When startPay throws, for example because no handler was created for this type, the
		// error goes through the wrapper. The caller gets LOCAL_CONFIG_ERROR and the failure is
		// tracked as well.
		try {
			CYBetPayUtil.startPay(mContext, mOrderInfo, cyouOrderCallback, mCYBetPayType);
		}
		catch (Throwable e) {
			e.printStackTrace();
			cyouOrderCallback.onPaymentError(CYBetPaymentErrorCode.LOCAL_CONFIG_ERROR);
			CYLog.e("CYBetPayUtil.startPay", "LOCAL_CONFIG_ERROR");
		}
	}

	final void onOrderFailed() {
		// Every cause that reaches here is reported as CONNECTION_ERROR: a null response or a
		// reply that could not be parsed or decrypted.
		this.mCYBetOrderCallback.onPaymentError(CYBetPaymentErrorCode.CONNECTION_ERROR);
	}
	
	/**
     * 支付页面回调处理
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false if no payment has been started yet, so the caller can handle the result
        // itself.
        return CYBetPayUtil.handleActivityResult(requestCode, resultCode, data);
    }

	public static void onDestroy() {
		CYBetPayUtil.onDestroy();
	}

	public static void init(Activity activity, String appid) {
		// Must run before startBetOrder, because it creates the pay handlers that
		// CYBetPayUtil.startPay looks up.
		CYBetPayUtil.init(activity, appid);
	}
}
