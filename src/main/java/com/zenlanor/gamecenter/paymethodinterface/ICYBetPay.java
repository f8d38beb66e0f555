/*
 * Declares what each payment channel offers: init with a context and app id, startPay with an
 * order plus a callback for the outcome, and forwarding of the host activity's result and destroy
 * events.
 */
package com.zenlanor.gamecenter.paymethodinterface;

import android.content.Context;
import android.content.Intent;

import com.zenlanor.gamecenter.sdk.callback.CYBetPayCallback;
import com.zenlanor.gamecenter.sdk.order.CYBetOrderInfo;

public interface ICYBetPay {
	/**
	 * 启动支付
	 */
        void startPay(CYBetOrderInfo orderInfo,
                CYBetPayCallback payCallback);
        /**
         * activit got the result
         */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
        /**
         * Activity onDestroy
         */
        void onDestroy();
        void init(Context context, String appid);
}
