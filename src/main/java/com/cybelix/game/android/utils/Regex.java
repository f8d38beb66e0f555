/*
 * Exposes the platform's web URL pattern under this package's name.
 */
package com.cybelix.game.android.utils;

import java.util.regex.Pattern;

public class Regex {
	public static final Pattern WEB_URL_PATTERN = android.util.Patterns.WEB_URL;
}
