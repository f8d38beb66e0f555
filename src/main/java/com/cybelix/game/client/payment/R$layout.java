/*
 * Holds integer layout resource IDs used when inflating the main, changelog and update screens.
 */
package com.cybelix.game.client.payment;

public final class R$layout {
	public static final int activity_uninstall_watcher=0x7f030000;
	public static final int changelog=0x7f030002;
	public static final int main=0x7f03001d;
	public static final int update_content=0x7f03001f;
}
