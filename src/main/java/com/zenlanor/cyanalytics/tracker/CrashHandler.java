/*
 * An uncaught-exception handler that saves a CrashBean through the tracker and then forwards to
 * the handler captured when it was made. Creating it does not install it, and setHandlerToDefault
 * puts the captured handler back.
 */
package com.zenlanor.cyanalytics.tracker;

import android.content.Context;
import android.util.Log;

import com.zenlanor.cyanalytics.bean.CrashBean;

/**
 * Records an uncaught exception as a crash event, then hands it on to the handler that was the
 * default when this one was made.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler mPrevious;
	private final CYAnalyticsTracker mTracker;

	CrashHandler(Context context, CYAnalyticsTracker tracker) {
		mTracker = tracker;
		// Takes whatever is the default right now, which may be null.
		mPrevious = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Gives the default back to the previous handler.
	 */
	void setHandlerToDefault() {
		Thread.setDefaultUncaughtExceptionHandler(mPrevious);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// stored at once: the process ends after the hand-on
			mTracker.saveBean(new CrashBean(String.valueOf(ex), Log.getStackTraceString(ex)));
		} catch (Throwable t) {
			// A failure while saving is swallowed, so the previous handler still gets the
			// exception.
			t.printStackTrace();
		}
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, ex);
		}
	}
}
