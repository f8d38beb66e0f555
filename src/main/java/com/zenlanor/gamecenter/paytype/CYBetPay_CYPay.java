/*
 * Connects the CYPay SDK to the app's CYBetPayCallback. The constructor initializes the SDK once
 * per process through a static flag, and setPayType must pick regular or mobile payment before
 * startPay. startPay copies the order into a Price and an Order and launches the SDK from the
 * stored context as an Activity. The outcome returns through onActivityResult with request code
 * 1000: code 200 builds a result info and posts success to the main thread, and code 201 maps the
 * SDK error to the app's own error code. The order and callback from the latest startPay are kept
 * in fields for that later result.
 */
package com.zenlanor.gamecenter.paytype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.pay.CYBetPayType;
import com.zenlanor.gamecenter.paymethodinterface.ICYBetPay;
import com.zenlanor.gamecenter.sdk.callback.CYBetPayCallback;
import com.zenlanor.gamecenter.sdk.order.CYBetOrderInfo;
import com.zenlanor.gamecenter.sdk.order.CYBetPaymentErrorCode;
import com.zenlanor.gamecenter.sdk.order.CYBetPaymentResultInfo;
import com.cypay.bean.Price;
import com.cypay.errorcode.PaymentErrorCode;
import com.cypay.paysdk.CYPay;
import com.cypay.paysdk.Order;
import com.cypay.paysdk.PaymentResult;

public class CYBetPay_CYPay implements ICYBetPay {
    /**
     * Static, so it is shared by every instance; checkInit sets it before calling CYPay.init, and
     * nothing resets it to false.
     */
    private static boolean isInitialed = false;
    /**
     * Stays null until setPayType is called, and a null value makes startPay report
     * LOCAL_CONFIG_ERROR.
     */
    private CYBetPayType mCYBetPayType;
    /**
     * Replaced on each startPay; onPaymentResult reads this and the callback, so a result is
     * always matched to the most recent order.
     */
    private CYBetOrderInfo mCYBetOrderInfo;
    CYBetPayCallback mCYBetPayCallback;

    public void setPayType(CYBetPayType payType) {
        this.mCYBetPayType = payType;
    }

    public CYBetPay_CYPay(Context context) {
        CYLog.e("CYBetPay_CYPay", "init with param mCYBetPayType = type");
        // Uses the parameter rather than the field, which is only assigned on the next line.
        checkInit(context);
        this.context = context;
    }

    @Override
    public void startPay(CYBetOrderInfo orderInfo, CYBetPayCallback payCallback) {
        CYLog.e("CYBetPay_CYPay startPay", "start");
        this.mCYBetPayCallback=payCallback;
        this.mCYBetOrderInfo=orderInfo;
        checkInit(context);
        if (!isInitialed) {
            payCallback.onPaymentError(CYBetPaymentErrorCode.LOCAL_CONFIG_ERROR);
            CYLog.e("checkInit", "LOCAL_CONFIG_ERROR");
            return;
        }
        // Any Throwable while building or launching the order is reported as LOCAL_CONFIG_ERROR,
        // including a ClassCastException when the context is not an Activity.
        try {
            Price price = new Price();
            price.setProductName(orderInfo.getProductName());
            price.setCountry(orderInfo.getCountry());
            price.setCurrency(orderInfo.getCurrency());
            price.setAmount(orderInfo.getAmount());
            Order order = new Order();
            order.setAppSecret(orderInfo.getAppSecretString());
            order.setCpOrderTime(orderInfo.getOrderTimeString());
            order.setCpUserId(orderInfo.getUserIdString());
            order.setIsCpDeal(false);
            order.setOrderID(orderInfo.getOrderId());
            order.addPrice(price);
            // The pay type must be set with setPayType before paying. If it is unset, the
            // call falls through to LOCAL_CONFIG_ERROR.
            if (mCYBetPayType == CYBetPayType.PAY_TPYE_CYPAY) {

                CYLog.e("CYBetPay_CYPay startPay", "if(mCYBetPayType == CYBetPayType.PAY_TPYE_CYPAY");
                CYPay.pay((Activity) context, order);

            } else if (mCYBetPayType == CYBetPayType.PAY_TPYE_CYPAY_SMS) {

                // PAY_TPYE_CYPAY_SMS uses the SDK's mobile variant with the same order.
                CYPay.payWithMobile((Activity) context, order);

            } else {
                payCallback.onPaymentError(CYBetPaymentErrorCode.LOCAL_CONFIG_ERROR);
                CYLog.e("mCYBetPayType not vailed", "LOCAL_CONFIG_ERROR");
            }
        } catch (Throwable e) {
            payCallback.onPaymentError(CYBetPaymentErrorCode.LOCAL_CONFIG_ERROR);
            CYLog.e("mCYBetPayType getInstance().pay", "LOCAL_CONFIG_ERROR");
            e.printStackTrace();
        }
        return;
    }

    /**
     * Set only by the constructor; startPay casts it to Activity, so it must be an Activity for a
     * payment to launch.
     */
    private Context context;

    /**
     * if sdk is initialed
     */
    private static boolean checkInit(Context context) {
        if (!isInitialed) {
            isInitialed = true;
            CYLog.e("CYPay", "Initialed");
            CYPay.init(context);
        }
        return isInitialed;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 is handled, yet true is returned for every request.
        if (requestCode == 1000) {
            this.onPaymentResult(resultCode, data);
        }
        return true;
    }

    @Override
    public void onDestroy() {

    }



    @Override
    public synchronized void init(Context context, String appid) {
        checkInit(context);
    }

    private void onPaymentResult(int resultCode, Intent data) {
        // 200 means success and 201 means failure; any other code is dropped and no callback
        // fires.
        if (resultCode == 200) {
            final PaymentResult paymentResult = (PaymentResult) data.getSerializableExtra("result");
            CYLog.e("PaymentResultCallback", "onPaymentSuccess" + paymentResult);
            try {
                final CYBetPaymentResultInfo info = new CYBetPaymentResultInfo();
                info.setOrderID(paymentResult.getCyOrderId());
                info.setOrderInfo(mCYBetOrderInfo);
                info.setRate(paymentResult.getRate());
                info.setRealAmount(paymentResult.getRealAmount());
                info.setRealCurrency(paymentResult.getRealCurrency());
                
                // Success is posted to the main looper, so it reaches the callback on the UI
                // thread, while failures are delivered on the calling thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        mCYBetPayCallback.onPaymentSuccess(info);          
                    }
                });
            } catch (Throwable e) {
                onPaymentFailed(PaymentErrorCode.PAYMENT_FAILED);
                e.printStackTrace();
            }

            return;
        } else if (resultCode == 201) {
            PaymentErrorCode errorCode = (PaymentErrorCode) data.getSerializableExtra("ec");

            onPaymentFailed(errorCode);
        }

    }

    public void onPaymentFailed(PaymentErrorCode errorCode) {
        CYLog.e("PaymentResultCallback", "onPaymentFailed" + errorCode);
        // Each SDK code maps to the same-named app code except PAYMENT_UNCONSUMED, which becomes
        // USER_CANCELED; unlisted codes give PAYMENT_FAILED.
        CYBetPaymentErrorCode payErrorCode = CYBetPaymentErrorCode.PAYMENT_FAILED;
        switch (errorCode) {
            case USER_CANCELED:
                payErrorCode = CYBetPaymentErrorCode.USER_CANCELED;
                break;
            case PRE_PLACE_ORDER_FAILED:
                payErrorCode = CYBetPaymentErrorCode.PRE_PLACE_ORDER_FAILED;
                break;
            case PAYMENT_FAILED:
                payErrorCode = CYBetPaymentErrorCode.PAYMENT_FAILED;
                break;
            case PAYMENT_SERVER_ERROR:
                payErrorCode = CYBetPaymentErrorCode.PAYMENT_SERVER_ERROR;
                break;
            case PAYMENT_UNCONSUMED:
                payErrorCode = CYBetPaymentErrorCode.USER_CANCELED;
                break;
            case CHECK_ORDER_FAILED:
                payErrorCode = CYBetPaymentErrorCode.CHECK_ORDER_FAILED;
                break;
            case CONNECTION_ERROR:
                payErrorCode = CYBetPaymentErrorCode.CONNECTION_ERROR;
                break;
            default:
                payErrorCode = CYBetPaymentErrorCode.PAYMENT_FAILED;
                break;
        }
        // Goes to the callback stored by the latest startPay.
        this.mCYBetPayCallback.onPaymentError(payErrorCode);
    }

}
