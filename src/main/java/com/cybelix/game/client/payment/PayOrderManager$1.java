/*
 * Empty package-private class that declares no fields or methods.
 */
package com.cybelix.game.client.payment;

 class PayOrderManager$1 {
}
