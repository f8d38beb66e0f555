package com.cybelix.game.client.payment;

/**
 * Mutable holder for the single SMS verification awaiting a payment result.
 */
class PayOrderManager$stVerifyContent
    {
    	public int provider;
    	public String number;
    	public String msg;    	
    }
