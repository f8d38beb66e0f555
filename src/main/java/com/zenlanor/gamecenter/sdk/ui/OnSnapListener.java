/*
 * Single-method callback interface; implementers receive the current index through onSnap.
 */
package com.zenlanor.gamecenter.sdk.ui;

public interface OnSnapListener {

	public abstract void onSnap(int currentIndex);

}
