/*
 * Unchecked exception that the crash dialog throws on purpose to end itself during automated test
 * runs.
 */
package com.cybelix.game.android.crashreporter;

public class AutoTestException extends RuntimeException {
	private static final long serialVersionUID = 5162710183319870212L;

	public AutoTestException() {

	}

	public AutoTestException(String detailMessage) {
		super(detailMessage);
	}
}
