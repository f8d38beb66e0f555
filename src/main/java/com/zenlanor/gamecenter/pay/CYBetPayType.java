/*
 * Lists the pay types a caller can request, each with the channel name sent to the order server.
 */
package com.zenlanor.gamecenter.pay;

/**
 * 支付方式指定
 * 
 */
public enum CYBetPayType {

    /** 畅游支付 */
    PAY_TPYE_CYPAY("CYPAY"),
    /** Google In App 支付 */
    PAY_TPYE_GOOGLE_INAPP("Google_In_App"),
    /** CYBet充值码支付 */
    CYBET_RECHARGE_CODE("CYCARD"),
    /** 畅游支付SMS 移动号码支付*/
    PAY_TPYE_CYPAY_SMS("CYPay SMS"),
    /** ALL选项 */
    PAY_TPYE_AUTO("All");
 
    private String name;

    private CYBetPayType(String name) {
        this.name = name;
    }
    
    public String getName(){
        // The SMS variant reports "CYPAY", so it shows and is sent to the server as the plain
        // CYPay channel.
        return this == PAY_TPYE_CYPAY_SMS? "CYPAY"  : name;
    }
}
