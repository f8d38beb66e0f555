// Stand-in for the CYPay SDK's order (com.cypay, not served): the setters its callers use.
package com.cypay.paysdk;

import com.cypay.bean.Price;

import java.util.ArrayList;
import java.util.List;

public class Order {
    private String appSecret;
    private String cpOrderTime;
    private String cpUserId;
    private boolean isCpDeal;
    private String orderID;
    private final List<Price> prices = new ArrayList<Price>();

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setCpOrderTime(String cpOrderTime) {
        this.cpOrderTime = cpOrderTime;
    }

    public void setCpUserId(String cpUserId) {
        this.cpUserId = cpUserId;
    }

    public void setIsCpDeal(boolean isCpDeal) {
        this.isCpDeal = isCpDeal;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void addPrice(Price price) {
        prices.add(price);
    }
}
