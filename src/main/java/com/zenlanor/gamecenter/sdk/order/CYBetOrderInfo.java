/*
 * Mutable holder for one payment order. The constructor fixes the product name, country, currency,
 * amount and user, while the order id, product id, app secret and order time are filled in later
 * through setters. categoryType has neither a setter nor a constructor parameter, so it always
 * reads null.
 */
package com.zenlanor.gamecenter.sdk.order;

/**
 * 支付订单信息
 */
public class CYBetOrderInfo {

	/**
	 * 订单ID，下单成功后为服务器的订单号
	 */
	private String orderId;
	private String productName;
	private String productID;
	private String country;
	private String currency;
	private double amount;
	private String userId;
	/**
	 * 下单时服务器返回的应用密钥
	 */
	private String appSecretString;
	private String orderTimeString;
	private String categoryType;

	/**
	 * productID, appSecretString, orderTimeString and categoryType start as null here.
	 */
	public CYBetOrderInfo(String orderId, String productName, String country, String currency, double amount, String userId) {
		this.orderId = orderId;
		this.productName = productName;
		this.country = country;
		this.currency = currency;
		this.amount = amount;
		this.userId = userId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getCountry() {
		return country;
	}

	public String getCurrency() {
		return currency;
	}

	public double getAmount() {
		return amount;
	}

	public String getUserIdString() {
		return userId;
	}

	public String getAppSecretString() {
		return appSecretString;
	}

	public void setAppSecretString(String appSecretString) {
		this.appSecretString = appSecretString;
	}

	public String getOrderTimeString() {
		return orderTimeString;
	}

	public void setOrderTimeString(String orderTimeString) {
		this.orderTimeString = orderTimeString;
	}

	public String getCategoryType() {
		return categoryType;
	}

	@Override
	public String toString() {
		// appSecretString and categoryType are left out, so printing an order never shows the
		// secret.
		return "CYBetOrderInfo [orderId=" + orderId + ", productName=" + productName + ", productID=" + productID
				+ ", country=" + country + ", currency=" + currency + ", amount=" + amount + ", userId=" + userId
				+ ", orderTimeString=" + orderTimeString + "]";
	}
}
