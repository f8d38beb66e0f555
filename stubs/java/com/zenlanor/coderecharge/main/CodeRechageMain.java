// Stand-in for the recharge-code SDK (com.zenlanor.coderecharge, not served). It takes no card, so every recharge
// answers unpaid: USER_CANCELLED, on the main thread.
package com.zenlanor.coderecharge.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class CodeRechageMain {
    public static void pay(Activity activity, String clientId, String orderId, long uid, final CYBetCodeRechargeCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(new RechargeError(RechargeError.ErrorType.USER_CANCELLED));
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
