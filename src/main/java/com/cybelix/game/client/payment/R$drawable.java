/*
 * Holds integer IDs of two drawable resources used as icons.
 */
package com.cybelix.game.client.payment;

public final class R$drawable {
	public static final int ic_launcher=0x7f02004f;
	public static final int icon=0x7f020052;
}
