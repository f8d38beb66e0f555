/*
 * Holds integer style IDs for the app themes and a transparent dialog.
 */
package com.cybelix.game.client.payment;

public final class R$style {
	public static final int AppBaseTheme=0x7f090003;
	public static final int AppTheme=0x7f090004;
	public static final int Transparent_Dialog=0x7f090005;
}
