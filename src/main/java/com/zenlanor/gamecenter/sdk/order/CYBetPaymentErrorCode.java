/*
 * Fixed set of payment error categories, each holding a numeric code and a display name picked
 * from that code in the constructor, plus a mutable tag object.
 */
package com.zenlanor.gamecenter.sdk.order;

/**
 * 支付错误类<br/>
 * 错误类别
 * 
 */
public enum CYBetPaymentErrorCode {
	/**
	 * 预下单失败
	 */
	PRE_PLACE_ORDER_FAILED(0),
	/**
	 * 支付失败
	 */
	PAYMENT_FAILED(1),
	/**
	 * 连接错误
	 */
	CONNECTION_ERROR(2),
	/**
	 * 用户取消
	 */
	USER_CANCELED(3),
	/**
	 * 查询账单失败
	 */
	CHECK_ORDER_FAILED(4),
	/**
	 * 支付流程中某个环节SDK后台返回了错误
	 */	
	PAYMENT_SERVER_ERROR(5),
	/**
	 * 本地JAR包配置错误
	 */
	LOCAL_CONFIG_ERROR(6);
	
	
	private int code;
	private String name;
	
	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Enum constants are single shared instances, so a tag set here is seen by every caller until
	 * it is replaced.
	 */
	Object tag;

	/**
	 * 构造方法
	 * @param pCode
	 */
	CYBetPaymentErrorCode(int pCode){
		this.code = pCode;
		// The name is picked by code, not taken from the constant, so code 6 reads "LOCAL JAR
		// CONFIG ERROR" while its constant is LOCAL_CONFIG_ERROR.
		switch (pCode) {
			case 0:
				name = "PRE_PLACE_ORDER_FAILED";
				break;
			case 1:
				name = "PAYMENT_FAILED";
				break;
			case 2:
				name = "CONNECTION_ERROR";
				break;
			case 3:
				name = "USER_CANCELED";
				break;
			case 4:
				name = "CHECK_ORDER_FAILED";
				break;
			case 5:
				name = "PAYMENT_SERVER_ERROR";
				break;
			case 6:
				name = "LOCAL JAR CONFIG ERROR";
				break;
		}
	}

	/**
	 * 获取Code
	 * @return
	 */
	public int getCode(){
		return this.code;
	}

	/**
	 * 获取名字
	 * @return
	 */
	public String getName(){
		return name;
	}
}
