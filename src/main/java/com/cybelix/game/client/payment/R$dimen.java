/*
 * Holds integer IDs of the two activity margin dimension resources.
 */
package com.cybelix.game.client.payment;

public final class R$dimen {
	public static final int activity_horizontal_margin=0x7f06001d;
	public static final int activity_vertical_margin=0x7f06001e;
}
