// Stand-in for the CYPay SDK's result of a paid order (com.cypay, not served). The stand-in SDK never pays, so it
// never hands one out.
package com.cypay.paysdk;

import java.io.Serializable;

public class PaymentResult implements Serializable {
    private String cyOrderId;
    private double rate;
    private double realAmount;
    private String realCurrency;

    public String getCyOrderId() {
        return cyOrderId;
    }

    public double getRate() {
        return rate;
    }

    public double getRealAmount() {
        return realAmount;
    }

    public String getRealCurrency() {
        return realCurrency;
    }
}
