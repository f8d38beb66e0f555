/*
 * Immutable value that stores the purchase's order, player, product and user fields exactly as the
 * constructor receives them and returns them through getters.
 */
package com.cybelix.game.client.payment;

/**
 * One purchase as the native game describes it. The native side builds it through the
 * constructor; the order id may carry an SMS verification number after ':'.
 */
public class BuyInfo {
    private final String orderId;
    private final int playerId;
    private final String productId;
    private final String productName;
    /**
     * Kept as a double with no rounding, currency or range check.
     */
    private final double productPrice;
    private final String userId;

    /**
     * No argument is checked, so any string field may be null as given.
     */
    public BuyInfo(String orderId, int playerId, String productId, String productName, double productPrice, String userId) {
        this.orderId = orderId;
        this.playerId = playerId;
        this.productId = productId;
        this.productName = productName;
        this.productPrice = productPrice;
        this.userId = userId;
    }

    /**
     * Returned as given, with any ':' suffix still attached; splitting it off is left to the
     * caller.
     */
    public String getOrderId() {
        return orderId;
    }

    public int getPlayerId() {
        return playerId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public String getUserId() {
        return userId;
    }
}
