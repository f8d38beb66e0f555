/*
 * A task runs only once: executeOnExecutor moves it from PENDING to RUNNING and queues one
 * runnable, which calls doInBackground on a pool thread and posts the result to a Handler on the
 * main looper. There onPostExecute runs unless the task was cancelled, and the status becomes
 * FINISHED. Cancelling sets a volatile flag that is checked before the background work and again
 * before delivery, and can also interrupt the worker thread.
 */
package com.cybelix.game.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs doInBackground on one of three thread pools, which differ only in thread priority, and
 * then onPostExecute on the main thread unless the task was cancelled.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	public static final Executor LOW_PRIORITY_EXECUTOR = newPool("low", Thread.MIN_PRIORITY);
	public static final Executor DEFAULT_THREAD_POOL_EXECUTOR = newPool("default", Thread.NORM_PRIORITY);
	/**
	 * Three separate pools, so tasks queued on one never wait behind those of another.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = newPool("high", Thread.NORM_PRIORITY + 1);

	private static Handler sHandler;

	private volatile Status mStatus = Status.PENDING;
	private volatile boolean mCancelled;
	private volatile Thread mWorkerThread;

	private static Executor newPool(final String name, final int priority) {
		final AtomicInteger count = new AtomicInteger();
		// At most four threads per pool and an unbounded queue, so extra tasks wait instead of
		// being rejected.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "AsyncTask-" + name + "-" + count.incrementAndGet());
						thread.setPriority(priority);
						// Daemon threads do not keep the JVM alive.
						thread.setDaemon(true);
						return thread;
					}
				});
		// Lets idle threads, core ones included, end after 30 seconds.
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}

	private static synchronized Handler getHandler() {
		if (sHandler == null) {
			// Created lazily on the main looper, so the first call may come from any thread.
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public final Status getStatus() {
		return mStatus;
	}

	public final boolean isCancelled() {
		return mCancelled;
	}

	/**
	 * Marks the task cancelled, so onPostExecute will not run. Returns false if it had already
	 * finished.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// Any cancel before the result is delivered returns true, including a second cancel.
		if (mStatus == Status.FINISHED) {
			return false;
		}
		mCancelled = true;
		Thread worker = mWorkerThread;
		if (mayInterruptIfRunning && worker != null) {
			worker.interrupt();
		}
		return true;
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(DEFAULT_THREAD_POOL_EXECUTOR, params);
	}

	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor,
			final Params... params) {
		// A second execute, even after the task has finished, throws.
		if (mStatus != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
		}
		mStatus = Status.RUNNING;
		final Handler handler = getHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Published so that cancel can interrupt this thread while the work runs.
				mWorkerThread = Thread.currentThread();
				Result result = null;
				try {
					// A task cancelled before it starts skips doInBackground and delivers nothing.
					if (!mCancelled) {
						result = doInBackground(params);
					}
				} finally {
					mWorkerThread = null;
					// Clears any interrupt left by cancel, so the pool thread starts its next task
					// uninterrupted.
					Thread.interrupted();
					final Result done = result;
					// Posted from finally, so FINISHED is reached even when doInBackground throws;
					// the exception still propagates on the pool thread afterwards.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!mCancelled) {
								onPostExecute(done);
							}
							mStatus = Status.FINISHED;
						}
					});
				}
			}
		});
		return this;
	}
}
