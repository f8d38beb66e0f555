/*
 * Runs a native network loop on one background thread. startNetworkThread creates the thread only
 * while no other is recorded in sThread. run asks nativeOnInit for a tick interval in seconds. It
 * then calls nativeOnLoop with the elapsed time at that interval and sleeps between ticks. It
 * calls nativeOnFinish when the loop ends, then clears sThread so a later start can succeed.
 */
package com.cybelix.game.client.network;

import com.cybelix.game.android.utils.Log;

public class NetworkThread extends Thread {

	private static final String TAG = NetworkThread.class.getSimpleName();

	private static final float NANOSECONDS_PER_SECOND = 1.0E+09f;
	private static final float MILLISECONDS_PER_SECOND = 1.0E+03f;

	private static NetworkThread sThread;

	/**
	 * Opaque native handle passed to every native call; 0 means nothing is run.
	 */
	private final long mHandle;

	private NetworkThread(long handle) {
		this.setName("Network");
		this.mHandle = handle;
	}

	@Override
	public void run() {
		long handle = this.mHandle;

		if (handle != 0L) {
			Log.d(TAG, "Network thread run.");

			boolean result = true;
			float fpsInterval = nativeOnInit(handle);
			float lastTime = 0f;

			while (result) {
				float now = (float) System.nanoTime() / NANOSECONDS_PER_SECOND;
				float delta = now - lastTime;

				if (delta >= fpsInterval) {
					lastTime = now;
					// The loop keeps going only while the native side returns true.
					result = nativeOnLoop(handle, delta);
				} else {
					try {
						// Sleeps for the rest of the interval, rounded to the nearest millisecond.
						// For example, an interval of 0.05 and a delta of 0.0123 give 37.7 + 0.5,
						// which is 38 ms.
						Thread.sleep((long) (((fpsInterval - delta)*MILLISECONDS_PER_SECOND)+0.5f));
					} catch (InterruptedException e) {
						// After an interrupt, nativeOnFinish receives 0 rather than the real
						// handle.
						handle = 0L;
						result = false;
						e.printStackTrace();
					}
				}
			}

			nativeOnFinish(handle);
		}

		// Reset after the loop ends, so startNetworkThread can create a fresh thread.
		sThread = null;
	}

	public static final void startNetworkThread(long handle) {
		if (sThread == null) {
			sThread = new NetworkThread(handle);
			sThread.start();
		}
	}

	// native
	public native float nativeOnInit(long handle);
	public native boolean nativeOnLoop(long handle, float dt);
	public native void nativeOnFinish(long handle);
}
