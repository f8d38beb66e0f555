/*
 * Resource ids for views in the update and changelog layouts; the client package has identical
 * values.
 */
package com.cybelix.game.client.network;

public final class R$id {
    public static final int change_log=0x7f050014;
    public static final int text=0x7f05000c;
    public static final int update_contents=0x7f050056;
    public static final int update_time=0x7f050013;
    public static final int update_title=0x7f050012;
}
