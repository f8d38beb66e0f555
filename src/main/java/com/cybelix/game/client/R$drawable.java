/*
 * Resource ids for the icon drawables; they must match the app's resource table.
 */
package com.cybelix.game.client;

public final class R$drawable {
    public static final int ic_launcher=0x7f02004f;
    public static final int icon=0x7f020052;
}
