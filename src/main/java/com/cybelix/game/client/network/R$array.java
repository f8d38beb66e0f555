/*
 * Resource id for a string array; it must match the app's resource table.
 */
package com.cybelix.game.client.network;

public final class R$array {
    public static final int select_image_dialog_items=0x7f0a0000;
}
