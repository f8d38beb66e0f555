// Stand-in for the CYPay SDK's price of an order (com.cypay, not served): the setters its callers use.
package com.cypay.bean;

public class Price {
    private String productName;
    private String country;
    private String currency;
    private double amount;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
