// Stand-in for the CYPay SDK (com.cypay, not served). Paying opens its pay screen for request code 1000, which
// answers unpaid.
package com.cypay.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class CYPay {
    static final int REQUEST_CODE = 1000;

    public static void init(Context context) {
    }

    public static void pay(Activity activity, Order order) {
        activity.startActivityForResult(new Intent(activity, CYPayActivity.class), REQUEST_CODE);
    }

    public static void payWithMobile(Activity activity, Order order) {
        activity.startActivityForResult(new Intent(activity, CYPayActivity.class), REQUEST_CODE);
    }
}
