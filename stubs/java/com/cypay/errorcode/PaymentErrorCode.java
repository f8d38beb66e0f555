// Stand-in for the CYPay SDK's error codes (com.cypay, not served): the codes its callers name.
package com.cypay.errorcode;

public enum PaymentErrorCode {
    USER_CANCELED, PRE_PLACE_ORDER_FAILED, PAYMENT_FAILED, PAYMENT_SERVER_ERROR, PAYMENT_UNCONSUMED, CHECK_ORDER_FAILED, CONNECTION_ERROR
}
