/*
 * Holds one grid-item button; its private constructor blocks outside instantiation.
 */
package com.zenlanor.gamecenter.sdk.model;

import android.widget.Button;

class AccountGridViewAdapter$Holder{
	Button btn_gv_item;
	private AccountGridViewAdapter$Holder() {
	}
}
