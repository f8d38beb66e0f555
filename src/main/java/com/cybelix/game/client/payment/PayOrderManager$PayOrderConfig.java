package com.cybelix.game.client.payment;

/**
 * Immutable callback and notify addresses for one provider, stored in PAYORDER_CONFIGS.
 */
final class PayOrderManager$PayOrderConfig
    {
        public final String callbackAddress;
        public final String notifyAddress;
        PayOrderManager$PayOrderConfig(String callbackAddress, String notifyAddress)
        {
            this.callbackAddress = callbackAddress;
            this.notifyAddress = notifyAddress;
        }
    }
