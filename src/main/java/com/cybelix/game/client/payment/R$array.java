/*
 * Holds the integer ID of the image-selection dialog's item array resource.
 */
package com.cybelix.game.client.payment;

public final class R$array {
	public static final int select_image_dialog_items=0x7f0a0000;
}
