/*
 * Runs a Google Play in-app purchase for one order through an IabHelper that it obtains from a
 * NotifyThread, and reports the outcome through CYBetPayCallback. init must be called first,
 * because it creates the NotifyThread that getHelper, onActivityResult and onDestroy all use.
 * startPay stores the order and callback and launches the purchase flow. The host forwards
 * onActivityResult to the helper, which invokes the purchase listener. A matching SKU posts a
 * success callback and calls notifyOrderInfo.
 */
package com.zenlanor.gamecenter.paytype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.googleinapp.utils.IabHelper;
import com.zenlanor.gamecenter.googleinapp.utils.IabResult;
import com.zenlanor.gamecenter.googleinapp.utils.Purchase;
import com.zenlanor.gamecenter.paymethodinterface.ICYBetPay;
import com.zenlanor.gamecenter.sdk.callback.CYBetPayCallback;
import com.zenlanor.gamecenter.sdk.order.CYBetOrderInfo;
import com.zenlanor.gamecenter.sdk.order.CYBetPaymentErrorCode;
import com.zenlanor.gamecenter.sdk.order.CYBetPaymentResultInfo;
import com.zenlanor.gamecenter.thread.NotifyThread;

public class CYBetPay_GoogleInAppPay implements ICYBetPay{
	// request code for the purchase flow
    private static final int RC_REQUEST = 10001;
    /**
     * Set by startPay and read later by the purchase listener, so a second startPay before the
     * result arrives replaces the order and callback the listener reports against.
     */
    protected CYBetOrderInfo mCYBetOrderInfo;
    CYBetPayCallback mCYBetPayCallback;
    /**
     * Bound to the main looper so that callbacks posted through it run on the UI thread, whatever
     * thread the listener fires on.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    NotifyThread notifyThread;
    private  IabHelper.OnIabSetupFinishedListener mOnIabSetupFinishedListener;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
        	CYLog.e("onIabPurchaseFinished", "result:"+result+" purchase "+purchase);
        	CYLog.e("result", "getResponse:"+result.getResponse()+" isSuccess "+result.isSuccess());
            // If the helper is gone by the time the result arrives, the result is dropped without
            // any callback.
            if (getHelper() == null){
            	return;
            }
            if (result.isFailure()) {
            	switch (result.getResponse()) {
				// A user cancel ends the purchase with no callback of any kind.
				case IabHelper.IABHELPER_USER_CANCELLED:
					// this response is not reported to the callback
					break;

				default:
					// Unlike the other error paths, this call is made directly on the listener's
					// thread rather than posted to the main looper.
					mCYBetPayCallback.onPaymentError(CYBetPaymentErrorCode.PAYMENT_FAILED);
					break;
				}
                
                return;
            }
            else {
                CYLog.d("onIabPurchaseFinished", "Purchase successful.");
            }
            
            // Check if purchase is good
            if (purchase.getSku().equals(mCYBetOrderInfo.getProductID())) {
            	CYLog.d("onIabPurchaseFinished", "Purchase is gold. Starting gas consumption.");
            	// 通知完成
            	final CYBetPaymentResultInfo info = new CYBetPaymentResultInfo(mCYBetOrderInfo,mCYBetOrderInfo.getAmount(), mCYBetOrderInfo.getCurrency(), 1.0, mCYBetOrderInfo.getOrderId());
            	mHandler.post(new Runnable() {
            		@Override
            		public void run() {
            			mCYBetPayCallback.onPaymentSuccess(info);
            		}
            	});
            	// Runs at once on the listener's thread, while the success callback above is only
            	// queued.
            	notifyThread.notifyOrderInfo();
            }
        }
    };
    
    /**
     * Delegates to notifyThread, so calling it before init throws a NullPointerException.
     */
    final IabHelper getHelper() {
    	return notifyThread.getHelper();
    }

	@Override
	public void startPay(CYBetOrderInfo orderInfo,final CYBetPayCallback payCallback) {
		this.mCYBetPayCallback = payCallback;
		this.mCYBetOrderInfo = orderInfo;
		// A missing helper is reported as CHECK_ORDER_FAILED, posted to the main thread.
		if (getHelper() == null){
			new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
							
							payCallback.onPaymentError(CYBetPaymentErrorCode.CHECK_ORDER_FAILED);
					}
			});
		}
		else {
			if (mOnIabSetupFinishedListener == null) {
				 mOnIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								
								@Override
								public void run() {
										
										payCallback.onPaymentError(CYBetPaymentErrorCode.LOCAL_CONFIG_ERROR);
								}
							});
							return;
						}
						if (getHelper() == null) {
							return;
						}
					}
				};
			}
			// Only one asynchronous helper operation may run at a time; if one is already running,
			// the request is rejected with PAYMENT_FAILED.
			if (!getHelper().isAsyncInProgress()) {
                // The context given to init is cast to Activity here, so init must receive an
                // Activity.
                getHelper().launchPurchaseFlow((Activity)mContext, orderInfo.getProductID(), RC_REQUEST,mPurchaseFinishedListener, orderInfo.getOrderId());
            }
            else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        payCallback.onPaymentError(CYBetPaymentErrorCode.PAYMENT_FAILED);
                    }
                });
            }
		
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
	    try {
            // Returns true only when the helper handles the result; any exception is printed and
            // the method returns false.
            if (getHelper() != null && getHelper().handleActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return false;
	}

	@Override
	public void onDestroy() {
		if (getHelper() != null) {
			getHelper().dispose();
		}
		// Called even when the helper is null, so init must have run before onDestroy.
		notifyThread.onDestroy();
	}


	@Override
	public void init(Context context, String appKey) {
		notifyThread = new NotifyThread(context,appKey);
		mContext = context;
	}

}
