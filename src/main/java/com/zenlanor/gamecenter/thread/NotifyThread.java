/*
 * Owns the billing helper and the one static polling thread, which the constructor starts. Each
 * owned purchase found by the thread is posted to the game server with an MD5 signature, and it is
 * consumed only after the server answers "success". Any purchase that is not confirmed stays owned
 * and is sent again on a later poll. The public key comes from preferences, or from a signed
 * server response that is verified and then cached. onDestroy stops the loop and disposes the
 * helper.
 */
package com.zenlanor.gamecenter.thread;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.googleinapp.utils.IabHelper;
import com.zenlanor.gamecenter.googleinapp.utils.IabResult;
import com.zenlanor.gamecenter.googleinapp.utils.Purchase;
import com.zenlanor.gamecenter.googleinapp.utils.SkuDetails;
import com.zenlanor.gamecenter.pay.CYBetPayType;
import com.zenlanor.gamecenter.pay.PublicKeyPreference;
import com.zenlanor.gamecenter.sdk.codecutil.RSACoder;
import com.zenlanor.gamecenter.sdk.constant.Constants;
import com.zenlanor.gamecenter.sdk.http.HttpRequestUtils;
import com.zenlanor.gamecenter.sdk.util.MD5Converter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NotifyThread {
	Context context;
	private String mClientId;
	IabHelper mHelper;

	/**
	 * The polling thread reads this flag on each pass, and onDestroy clears it to end the loop
	 * after its current step.
	 */
	boolean mIsThreadRun = true;
	/**
	 * Static, so one polling thread is shared across instances, and each new instance replaces it
	 * with a thread of its own.
	 */
	private static NotifyStaticThread sThread;

	public NotifyThread(Context context, String clientId) {
		this.context = context;
		this.mClientId = clientId;
		start();


	}

	private void start(){
		try {
			CYLog.e("NotifyThread", "start");
			// Starting a thread that has already been started throws, and that exception is caught
			// here.
			getThreadInstance().start();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 被动发起 去notifyStaticThread
	 */
	public void notifyOrderInfo() {

		try {
			// The interrupt wakes the sleeping poller so a pass runs at once; if the thread is
			// busy, its next sleep throws straight away instead.
			getThreadInstance().interrupt();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	private NotifyStaticThread getThreadInstance(){
		// The thread is reused only if this instance owns it; a replaced thread keeps running
		// until its owner's flag is cleared.
		if (sThread == null || sThread.notifyThread != NotifyThread.this) {
			sThread = new NotifyStaticThread(NotifyThread.this);
		}
		return sThread;
	}

	final void processPurchase(final Purchase purchase,final SkuDetails skuDetails) {
		if (purchase != null) {
			CYLog.e("sendInfoToServer", "mPurchase:" + purchase);
			CYLog.e("sendInfoToServer", "mHelper.isAsyncInProgress(): "
					+ mHelper.isAsyncInProgress());
			// IabHelper runs one async operation at a time, so the check is made again after the
			// slow server call before consuming.
			if (!mHelper.isAsyncInProgress()) {
				if (sendInfoToServer(purchase, skuDetails)) {
					if (!mHelper.isAsyncInProgress()) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mHelper.consumeAsync(purchase,
										new IabHelper.OnConsumeFinishedListener() {
											@Override
											public void onConsumeFinished(
													Purchase purchase,
													IabResult result) {
												CYLog.e(" mHelper.consumeAsync", "onConsumeFinished"
														+ purchase);

											}
										});
							}
						});

					}
				}
			}
		}

	}

	final String getPublicKey(){
		String publicKey;
		// A stored key is preferred, so the network is used only while none has been saved.
		if (!PublicKeyPreference.hasPublicKey(context)) {
			publicKey = getPublicKeyByInternet();
		} else {
			publicKey = PublicKeyPreference.getPublicKey(context);
		}
		CYLog.e("s  getPublicKey", "publicKey:" + publicKey);
		return publicKey;
	}



	private String getPublicKeyByInternet() {
		String channel = CYBetPayType.PAY_TPYE_GOOGLE_INAPP.getName();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appKey", mClientId));
		params.add(new BasicNameValuePair("payChannel", channel));
		String sign = MD5Converter.getMD5(mClientId + channel
				+ "direct_in_app");
		params.add(new BasicNameValuePair("sign", sign));
		String url = Constants.IP_ADDRESS + "/prepare/secret";
		String result = HttpRequestUtils.postHttp(url, params, null);

		String key = "";
		try {
			JSONObject object = new JSONObject(result);
			String secret = object.getString("secret");
			String secretSign = object.getString("secretSign");
			// The secret is Base64-decoded, and its RSA signature is checked against
			// Constants.PUBLIC_KEY before decryption; any failure leaves the key empty.
			byte[] encodedData = RSACoder.decryptBASE64(secret);
			if (RSACoder.verify(encodedData, Constants.PUBLIC_KEY, secretSign)) {
				byte[] decodedData = RSACoder.decryptByPublicKey(encodedData,
						Constants.PUBLIC_KEY);
				key = new String(decodedData, "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(key)) {
			key = "";
		}

		// Only a non-empty key is cached, so a failed fetch is tried again on the next call.
		if (!TextUtils.isEmpty(key)) {
			PublicKeyPreference.savePublicKey(context, key);
		}
		CYLog.e("PublicKeyPreference", "key:" + key);
		return key;
	}

	public IabHelper getHelper() {
		return mHelper;
	}
	private boolean sendInfoToServer(Purchase purchase, SkuDetails skuDetails) {


		// 通知服务器
		boolean delivered = false;
		CYLog.e("sendInfoToServer ", purchase.getOriginalJson() + "");
		try {
			String url = Constants.IP_ADDRESS + "/notify/receive";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("settleOrderId", purchase
					.getOrderId()));
			params.add(new BasicNameValuePair("orderId", purchase
					.getDeveloperPayload()));
			params.add(new BasicNameValuePair("status", purchase
					.getPurchaseState() + ""));

			params.add(new BasicNameValuePair("orderTime", purchase
					.getPurchaseTime()
					+ ""));
			params.add(new BasicNameValuePair("currency", "USD"));

			params.add(new BasicNameValuePair("purchaseData", purchase
					.getOriginalJson()));
			params.add(new BasicNameValuePair("purchaseSignature", purchase
					.getSignature()));

			params.add(new BasicNameValuePair("amount", skuDetails
					.getPriceAmount() + ""));
			params.add(new BasicNameValuePair("productName", skuDetails
					.getSku()));
			params.add(new BasicNameValuePair("channel",
					CYBetPayType.PAY_TPYE_GOOGLE_INAPP.getName()));

			CYLog.e("sendInfoToServer", skuDetails.getPriceAmount() + "");
			// The server must build the same string in this order: payload, order id, price,
			// state, "USD", channel, then the public key, which may need a network fetch if it is
			// not cached.
			String signSource = purchase.getDeveloperPayload()
					+ purchase.getOrderId()
					+ skuDetails.getPriceAmount()
					+ purchase.getPurchaseState()
					+ "USD"
					+ CYBetPayType.PAY_TPYE_GOOGLE_INAPP.getName()
					+ getPublicKey();
			CYLog.e("sendInfoToServer ", " str:" + signSource);
			String sign = MD5Converter.getMD5(signSource);
			params.add(new BasicNameValuePair("signature", sign));

			String result = HttpRequestUtils.postHttp(url, params, null);
			CYLog.e("sendInfoToServer ", " result:" + result);
			// Only a case-insensitive "success" counts; any other reply or any exception returns
			// false, so the purchase is not consumed.
			if ("success".equalsIgnoreCase(result)) {
				delivered = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return delivered;
	}

	public void onDestroy() {
		mIsThreadRun = false;
		try {
			// A null helper throws here, and the exception is caught, so onDestroy can be called
			// before setup has finished.
			mHelper.dispose();
		}catch (Exception e){
			e.printStackTrace();
		}
		mHelper = null;
	}


}
