package com.cybelix.game.android.teenpatti;

/**
 * パーミッション名の定義
 */
public final class Manifest {
	/**
	 * Each value is the full permission name: this package followed by a permission suffix.
	 */
	public static final class permission {
		public static final String teenpatti="com.cybelix.game.android.teenpatti";
		public static final String C2D_MESSAGE="com.cybelix.game.android.teenpatti.permission.C2D_MESSAGE";
	}
}
