/*
 * Plain value holder for a finished payment: the order it belongs to, the amount, currency and
 * rate actually charged, and the order ID; it does no checking or conversion.
 */
package com.zenlanor.gamecenter.sdk.order;

/**
 * 支付结果信息
 *
 */
public class CYBetPaymentResultInfo {
	/**
	 * 支付订单信息
	 */
	private CYBetOrderInfo orderInfo;
	
	/**
	 * 实际支付的金额
	 */
	private double realAmount;
	
	/**
	 * 实际支付的货币单位
	 */
	private String realCurrency;
	
	/**
	 * 实际支付的汇率
	 */
	private double rate;
	
	/**
	 * 订单ID
	 */
	private String orderID;
	
	/**
	 * Leaves the object references null and the numbers at 0 until the setters fill them.
	 */
	public CYBetPaymentResultInfo(){
		
	}
	
	/**
	 * Stores each argument as given; nothing is validated, so null or negative values pass
	 * through.
	 */
	public CYBetPaymentResultInfo(CYBetOrderInfo orderInfo, double realAmount, String realCurrency, double rate, String orderID){
		this.orderInfo = orderInfo;
		this.realAmount = realAmount;
		this.realCurrency = realCurrency;
		this.rate = rate;
		this.orderID = orderID;
	}
	
	public CYBetOrderInfo getOrderInfo() {
		return orderInfo;
	}
	public void setOrderInfo(CYBetOrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}
	public double getRealAmount() {
		return realAmount;
	}
	public void setRealAmount(double realAmount) {
		this.realAmount = realAmount;
	}
	public String getRealCurrency() {
		return realCurrency;
	}
	public void setRealCurrency(String realCurrency) {
		this.realCurrency = realCurrency;
	}
	public double getRate() {
		return rate;
	}
	public void setRate(double rate) {
		this.rate = rate;
	}
	
	public String getOrderID() {
		return orderID;
	}
	
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
	
	/**
	 * Builds a debug string that embeds the order info's own toString, or "null" when no order is
	 * set.
	 */
	@Override
	public String toString() {
		return "CYBetPaymentResultInfo [cYBetOrderInfo=" + orderInfo
				+ ", realAmount=" + realAmount + ", realCurrency="
				+ realCurrency + ", rate=" + rate + ", orderID=" + orderID + "]";
	}
}
