package com.cybelix.game.android.teenpatti;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
