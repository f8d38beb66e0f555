// Stand-in for the CYPay SDK's pay screen (com.cypay, not served): takes no payment and ends at once with result 201
// and error PAYMENT_FAILED under "ec".
package com.cypay.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cypay.errorcode.PaymentErrorCode;

public class CYPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(201, new Intent().putExtra("ec", PaymentErrorCode.PAYMENT_FAILED));
        finish();
    }
}
